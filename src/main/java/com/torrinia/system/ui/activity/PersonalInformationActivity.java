/*
 * Shows the user's profile and lets the user replace the head image. Name and level come from the
 * stored config, and the head image is decoded from the file at ImagePaths.userIconPath. Tapping
 * the head row opens a dialog whose two actions start the gallery (request 160) or the camera
 * (request 161); both results go to the system crop activity (request 162), which returns a square
 * bitmap. That bitmap is held in headBitmap, compressed and written to the icon file on a
 * TaskExecutor thread, and a handler message with arg1 = 1 makes onMessage reload the file into
 * the view. headBitmap is shared between the crop result, the background save and the reload.
 */
package com.torrinia.system.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.ConfigEntity;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.ImagePaths;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.TaskExecutor;
import com.torrinia.system.wibget.RoundedImage.RoundedImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout headLayout;
    private TextView userNameText;
    private TextView nicknameText;
    private TextView memberText;

    private Bitmap headBitmap;
    private RoundedImageView headImage;
    /**
     * Crop output size in pixels; with the 1:1 aspect extras the returned image is 480x480.
     */
    private static int imageWidth = 480;
    private static int imageHeight = 480;

    private void loadUserInfo() {
        // The config is read from storage on each call, so the fields show the last saved values.
        ConfigEntity config = PreferenceStore.loadConfig(this);
        userNameText.setText(config.username);
        memberText.setText(config.level);
        loadHeadImage();
    }

    private void setupViews() {
        initViews();
        showBackButton();
        showTitle("个人资料");
        headLayout = (RelativeLayout) findViewById(R.id.ll_head);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        memberText = (TextView) findViewById(R.id.tv_member);

        headImage = (RoundedImageView) findViewById(R.id.img_user);
    }

    private void loadHeadImage() {
        File file = new File(ImagePaths.userIconPath);
        // decodeFile returns null for a missing or undecodable file, and then the view keeps
        // whatever image it already had.
        headBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (headBitmap != null) {
            headImage.setImageBitmap(headBitmap);
        }
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        headLayout.setOnClickListener(this);
    }

    /**
     * With return-data set to true, the cropper puts the bitmap itself into the result extras
     * under "data", which case 162 reads; request code 162 links the two.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", imageWidth);
        intent.putExtra("outputY", imageHeight);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 162);
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        // arg1 = 1 is what saveHeadImage sends once the new file is fully written.
        switch (message.arg1) {
            case 1:
                loadHeadImage();
                break;
        }
    }

    public void saveHeadImage() {
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {

                    // The old file is removed first, and the new bytes are written to the same
                    // path below.
                    File file = new File(ImagePaths.userIconPath);
                    if (file.exists())
                        file.delete();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    int quality = 100;
                    // Worked example: at quality 100 a 250 KB result loops, 140 KB at 90 loops
                    // again, and 95 KB at 80 stops; because of integer division a 102,500-byte
                    // result gives 100 and also stops.
                    while (baos.toByteArray().length / 1024 > 100) //循环判断如果压缩后图片是否大于100kb,大于继续压缩
                    {
                        baos.reset();//重置baos即清空baos
                        headBitmap.compress(Bitmap.CompressFormat.JPEG, quality -= 10, baos);
                    }

                    // Copies the compressed bytes into the file in 8 KB chunks.
                    ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());

                    FileOutputStream fos = new FileOutputStream(new File(ImagePaths.userIconPath));
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    is.close();
                    // The bitmap is recycled and dropped after writing, so loadHeadImage has to
                    // decode a fresh one from the file.
                    headBitmap.recycle();
                    headBitmap = null;
                    Message message = handler.obtainMessage();
                    message.arg1 = 1;
                    message.sendToTarget();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Gallery pick: the chosen image's Uri goes straight to cropping; with null data there
            // is no Uri and nothing happens, whatever the resultCode.
            case 160:
                Uri inputUri = null;
                if (data != null) {
                    inputUri = data.getData();
                    cropImage(inputUri);
                }
                break;
            case 161:
                // 取消拍照时没有新照片可裁剪
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The camera wrote to this path because onClick set EXTRA_OUTPUT to the same file
                // name, so the two names must match.
                File imageFile = new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg");
                Uri cameraUri = Uri.fromFile(imageFile);
                cropImage(cameraUri);
                break;
            case 162:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        // The crop result must be stored in headBitmap before saveHeadImage,
                        // because the worker thread reads it from that field.
                        headBitmap = photo;
                        saveHeadImage();
                    }
                }
                break;
        }
        // super runs after every request code, including unhandled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*android 检测是否存在SDcard*/
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or any other state returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private Dialog pickerDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head:
                // A new dialog is built on every tap and replaces the field; the first callback
                // opens the gallery, the second the camera, and each dismisses the dialog after
                // acting.
                pickerDialog = DialogHelper.createEditHeadDialog(this, new DialogHelper.DialogCallback() {
                    @Override
                    public void onAction() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 160);
                        pickerDialog.dismiss();
                    }
                }, new DialogHelper.DialogCallback() {
                    @Override
                    public void onAction() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The capture needs external storage for the temporary file; without it a
                        // 1500 ms toast is shown and no camera is started.
                        if (isExternalStorageMounted()) {
                            File imageFile = new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                            startActivityForResult(intent, 161);
                        } else {
                            DialogHelper.showToastFor("无法启动相机，请从本地上传头像", PersonalInformationActivity.this, 1500L);

                        }
                        pickerDialog.dismiss();
                    }
                });
                pickerDialog.show();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        setupViews();
        initTopBarListener();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog is not left attached to a destroyed activity.
        if (pickerDialog != null) {
            pickerDialog.dismiss();
            pickerDialog = null;
        }
        super.onDestroy();
    }
}
