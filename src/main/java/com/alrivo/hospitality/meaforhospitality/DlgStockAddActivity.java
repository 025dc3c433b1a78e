/*
 * Adds or edits one row of the local SQLite "stock" table (code, name, price and an optional
 * picture) inside a dialog-styled activity. The intent extras prefill the fields, and Util.uTempId
 * picks the mode: above 0 updates that row, otherwise a new row is inserted. Before writing, it
 * refuses to save if another row already has the same code or name. The picture comes from the
 * camera, written to a file whose path is kept in imageStoragePath, or from the gallery, copied to
 * a new file. onActivityResult stores that file in destFile, which Save writes to the img column,
 * then sets Util.needReloadStock and finishes.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Utils.CameraUtils;
import com.alrivo.hospitality.Utils.ImageSaver;
import com.alrivo.hospitality.Utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DlgStockAddActivity extends AppCompatActivity {
    EditText etStockCode, etStockName, etStockPrice;
    ImageView ivPict;
    ImageButton ibPict;
    SQLHelper dbHelper;
    Button btnBatal, btnSimpan;
    /**
     * Downsampled decode of the last chosen picture (smaller side at least 200 px), made by
     * decodeUri.
     */
    private Bitmap bitmap;
    private int stockId;
    /**
     * Static, so it is shared by every instance of this activity; onSaveInstanceState also saves
     * it so it survives a process restart.
     */
    private static String imageStoragePath;
    /**
     * Local request codes for onActivityResult; only results of requests this activity starts
     * reach it.
     */
    private static final int CAMERA_PIC_REQUEST = 1;
    private static final int ACTIVITY_SELECT_IMAGE = 2;
    /**
     * The picture file to store with the row; it stays null until a photo or gallery pick
     * succeeds.
     */
    private File destFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlg_stock_add);
        // The process may have been ended while the camera was in front; the photo's path comes
        // back with the saved state.
        if (savedInstanceState != null) {
            imageStoragePath = savedInstanceState.getString("imageStoragePath");
        }

        // Touching outside the dialog window does not close it, so typed data is only discarded by
        // the Batal button.
        setFinishOnTouchOutside(false);

        dbHelper = new SQLHelper(this);

        btnBatal = (Button) findViewById(R.id.btnBatal);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);

        etStockCode = (EditText) findViewById(R.id.etStockCode);
        etStockName = (EditText) findViewById(R.id.etStockName);
        etStockPrice = (EditText) findViewById(R.id.etStockPrice);
        ivPict = (ImageView) findViewById(R.id.ivPict);
        ibPict = (ImageButton) findViewById(R.id.ibPict);

        Intent i = getIntent();
        etStockCode.setText(i.getStringExtra("code"));
        etStockName.setText(i.getStringExtra("name"));
        // A missing price extra gives 0, shown as "0.0" because String.valueOf formats the double.
        etStockPrice.setText(String.valueOf(i.getDoubleExtra("price", 0)));

        ibPict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same database handle serves the duplicate query and the following update or
                // insert.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                try {
                    Log.d("Simpan", "uTempId: " + String.valueOf(Util.uTempId));
                    // Edit mode: Util.uTempId is above 0 and holds the id of the row to change.
                    if (Util.uTempId > 0) {
                        Log.d("Stock", "Update stock " + etStockName.getText());
                        try {
                            // Rows whose code or name match are counted, except the row being
                            // edited. Editing id 5 without renaming it matches only row 5, which
                            // is excluded, so the save goes ahead.
                            Cursor dataStock = db.rawQuery("select * from stock where " +
                                    "(code = ? " +
                                    "or name = ?) " +
                                    "and id <> '" + String.valueOf(Util.uTempId) + "'",
                                    new String[]{etStockCode.getText().toString(), etStockName.getText().toString()});
                            // Any other row sharing the code or the name blocks the save; the
                            // dialog stays open with both fields marked.
                            if (dataStock.getCount() > 0) {
                                Log.d("Stock", "Kode atau nama sudah ada");
                                etStockCode.setError("Kode atau nama sudah ada.");
                                etStockName.setError("Kode atau nama sudah ada.");
                                Snackbar.make(view, "Kode atau nama sudah ada.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("code", etStockCode.getText().toString());
                                values.put("name", etStockName.getText().toString());
                                values.put("price", etStockPrice.getText().toString());
                                // onActivityResult sets destFile for a photo or a picked
                                // picture. Without it, an update keeps the stored img and an
                                // insert leaves img unset.
                                if (destFile != null) {
                                    values.put("img", destFile.getAbsolutePath());
                                }

                                // Changes only the row whose id equals Util.uTempId.
                                db.update("stock", values, "id = '" + Util.uTempId + "'", null);
                                db.close();
                                // Clears the shared edit state, so the next time this dialog opens
                                // it inserts unless uTempId is set again.
                                Util.uTempId = 0;
                                Util.uTempImg = "";
                                Log.d("Stock", etStockName.getText() + " edited.");
                                Snackbar.make(view, "Menu telah diedit.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                Util.needReloadStock = true;
                                // The dialog closes only on success; a duplicate or an exception
                                // leaves it open for correction.
                                finish();
                            }
                            dataStock.close();
                        } catch (Exception ex) {
                            Log.d("Stock", "Error: " + ex.getMessage());
                            Snackbar.make(view, "Error: " + ex.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    } else {
                        // Insert mode checks against every row, since no existing row is being
                        // edited.
                        Cursor dataStock = db.rawQuery("select * from stock where code = ? " +
                                "or name = ?",
                                new String[]{etStockCode.getText().toString(), etStockName.getText().toString()});
                        if (dataStock.getCount() > 0) {
                            Log.d("Stock", "Kode atau nama sudah ada");
                            etStockCode.setError("Kode atau nama sudah ada.");
                            etStockName.setError("Kode atau nama sudah ada.");
                            Snackbar.make(view, "Kode atau nama sudah ada.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        } else {
                            Log.d("Stock", "Insert new stock " + etStockName.getText());
                            try {
                                ContentValues values = new ContentValues();
                                values.put("code", etStockCode.getText().toString());
                                values.put("name", etStockName.getText().toString());
                                values.put("price", etStockPrice.getText().toString());
                                if (destFile != null) {
                                    values.put("img", destFile.getAbsolutePath());
                                }
                                db.insert("stock", null, values);
                                db.close();
                                Log.d("Stock", etStockName.getText() + " added.");
                                Snackbar.make(view, "Menu telah ditambahkan.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                Util.needReloadStock = true;
                                finish();
                            } catch (Exception ex) {
                                Log.d("Stock", "Error: " + ex.getMessage());
                                Snackbar.make(view, "Error: " + ex.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        }
                        dataStock.close();
                    }
                } catch (Exception ex) {
                    Snackbar.make(view, "Error: " + ex.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file path so onActivityResult can find the photo if the process was
        // ended while the camera app was open.
        outState.putString("imageStoragePath", imageStoragePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_PIC_REQUEST:
                if (resultCode == RESULT_OK) {
                    // imageStoragePath is set by createImageFile before the camera starts, or
                    // restored in onCreate after a restart.
                    if (!imageStoragePath.isEmpty()) {
                        File imgFile = new File(imageStoragePath);
                        // destFile takes the path even when the file is missing; only the preview
                        // depends on the exists() check.
                        destFile = imgFile;
                        if (imgFile.exists()) {
                            ivPict.setImageURI(Uri.fromFile(imgFile));
                        }
                        CameraUtils.refreshGallery(this, imageStoragePath);
                        // Decodes the photo at a thumbnail size of 200 into bitmap.
                        bitmap = decodeUri(Uri.fromFile(imgFile), 200);
                    }
                }
                break;

            case ACTIVITY_SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    Uri selectedImageURI = data.getData();
                    Log.d("selectedImageURI", selectedImageURI.toString());
                    // Only the downsampled bitmap is kept, so the copy saved below is a reduced
                    // image, not the full-size original.
                    bitmap = decodeUri(selectedImageURI, 200);
                    String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_.PNG";
                    ImageSaver imageSaver = new ImageSaver(this);
                    // The picked picture is written as a new PNG file in the "Hospitality"
                    // directory, and that file's path, not the gallery entry, becomes destFile.
                    destFile = imageSaver.
                            setFileName(fileName).
                            setExternal(true).
                            setDirectory("Hospitality").
                            save(bitmap);
                    Uri uri = Uri.fromFile(destFile);
                    // Glide loads the saved copy into the preview.
                    Glide.with(this).load(uri).into(ivPict);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An insert-only save: it uses the same duplicate check, then inserts through execSQL with the
     * picture path in an "image" column. Snackbars attach to the content view because no clicked
     * view is available here. path must not be null.
     */
    private void attemptSave(File path) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor dataStock = db.rawQuery("select * from stock " +
                    "where code = ? " +
                    "or name = ?",
                    new String[]{etStockCode.getText().toString(), etStockName.getText().toString()});
            if (dataStock.getCount() > 0) {
                Log.d("Stock", "Kode atau nama sudah ada");
                etStockCode.setError("Kode atau nama sudah ada.");
                etStockName.setError("Kode atau nama sudah ada.");
                Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "Kode atau nama sudah ada.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else {
                Log.d("Stock", "Insert new stock " + etStockName.getText());
                // The values are bound to the ? placeholders in order: code, name, price, then
                // path.
                db.execSQL("insert into stock (code, name, price, image) values (?, ?, ?, ?);",
                        new Object[]{etStockCode.getText().toString(),
                                etStockName.getText().toString(),
                                etStockPrice.getText().toString(),
                                path.getAbsolutePath()});
                db.close();
                Log.d("Stock", etStockName.getText() + " added.");
                Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "Menu telah ditambahkan.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                Util.needReloadStock = true;
                finish();
            }
        } catch (Exception ex) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "Error: " + ex.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    /**
     * Shows a three-item chooser. Each choice is matched by comparing its label text, so any
     * change to a label in options must also be made in the comparisons below.
     */
    public void selectImage() {
        final CharSequence options[] = {"Take Photo", "Choose from Gallery", "Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    // On a device without camera support, only a Snackbar is shown.
                    if (!CameraUtils.isDeviceSupportCamera(DlgStockAddActivity.this)) {
                        Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "Error: Perangkat ini tidak mendukung fitur Kamera.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        Log.d("Permission", "Granted");

                        // When no app can handle ACTION_IMAGE_CAPTURE, nothing starts and only a
                        // log line is written.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            Log.d("resolveActivity", "not null");
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                // Besides creating the file, createImageFile stores its path in
                                // imageStoragePath, which onActivityResult reads later.
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "Error: " + ex.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The camera app gets a FileProvider content URI for the file
                                // instead of a file path; the authority string must match a
                                // provider the app declares, or getUriForFile throws.
                                Uri photoURI = FileProvider.getUriForFile(DlgStockAddActivity.this,
                                        "com.alrivo.hospitality.meaforhospitality.fileprovider",
                                        photoFile);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(intent, CAMERA_PIC_REQUEST);
                            } else {
                                Log.d("photoFile", "null");
                            }
                        } else {
                            Log.d("resolveActivity", "null");
                        }
                    }
                } else if (options[item].equals("Choose from Gallery")) {
                    Log.d("set image", "from gallery");
                    // The gallery result comes back to onActivityResult under
                    // ACTIVITY_SELECT_IMAGE, with the picture's URI in data.getData().
                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String prepend = "IMG_" + timeStamp + "_";
        // The app-specific external Pictures directory, which needs no storage permission.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Log.d("storageDir", storageDir.getAbsolutePath());
        // createTempFile adds random digits between prefix and suffix, giving names like
        // IMG_<timestamp>_<digits>.png, so two photos in the same second still get different
        // files.
        File image = File.createTempFile(
                prepend,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );
        // This static path is what onActivityResult and onSaveInstanceState use.
        imageStoragePath = image.getAbsolutePath();
        return image;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * Decodes the image in two passes: first only its size, then the pixels at a power-of-two
     * reduction. It returns null if either pass throws.
     */
    protected Bitmap decodeUri(Uri selectedImage, int THUMBNAIL_SIZE) {

        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            o.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(selectedImage);
            BitmapFactory.decodeStream(in, null, o);
            // The first stream has been read, so it is closed and the URI is opened again for the
            // real decode.
            in.close();

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            // Halves the size while both halves stay at least THUMBNAIL_SIZE. For 1600x1200 and
            // 200: 800x600 (scale 2), then 400x300 (scale 4); next would be 200x150, and 150 < 200
            // stops at scale 4. An image already below the limit keeps scale 1.
            while (true) {
                if (width_tmp / 2 < THUMBNAIL_SIZE || height_tmp / 2 < THUMBNAIL_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize 4 decodes every fourth pixel in each direction, so 1600x1200 becomes
            // about 400x300.
            o2.inSampleSize = scale;
            in = getContentResolver().openInputStream(selectedImage);
            Bitmap scaled = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return scaled;

        } catch (Exception e) {
            // Errors such as a missing file or a closed provider are printed, and the caller
            // receives null.
            e.printStackTrace();
        }
        return null;
    }
}
