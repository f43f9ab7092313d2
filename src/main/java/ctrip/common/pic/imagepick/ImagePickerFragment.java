/*
 * Lets the user pick images from the device albums or the camera and hands the result to the
 * hosting ImagePickerActivity, whose settings drive every branch. onCreate copies the temp folder
 * and pick limit from the activity, and getPicChoiceFragment builds the per-album choice screen
 * with a listener that runs the done action. Picker type 0 makes a thumbnail and a scaled copy of
 * each image in the temp folder on a new HandlerThread, then passes the list to the activity and
 * finishes it. Picker type 1 uploads the files with a progress dialog instead, and when editing is
 * on the first image goes to the crop screen. ProcessHandler shows and hides the progress view for
 * messages posted by those workers, and completeCount is shared by the upload callbacks and the
 * dialog callbacks.
 */
package ctrip.common.pic.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.common.R;
import ctrip.common.pic.DestMultiPicChoiceListener;
import ctrip.common.pic.cropimage.CropImage;
import ctrip.common.pic.fragment.ExtendDestMultiPicChoiceFragment;
import ctrip.common.pic.support.BaseAlbumFragment;
import ctrip.common.pic.support.DestBasePicChoiceFragment;
import ctrip.common.pic.support.GalleryHelper;
import ctrip.common.pic.support.ImageInfo;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.common.util.ImageUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.UiHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagePickerFragment extends BaseAlbumFragment {
    /**
     * Host activity, cast in onCreate, so this fragment can only live inside ImagePickerActivity;
     * any other host throws ClassCastException there.
     */
    private ImagePickerActivity pickerActivity;
    /**
     * Pick limit handed to the choice screen through getMaxPicNum; it stays 0 until onCreate has
     * run.
     */
    private int mMaxPicCount = 0;
    /**
     * Folder that receives the thumbnail_ and scaled_ files; every derived path appends "/" plus a
     * file name to it.
     */
    private String tempFolder;
    /**
     * Makes ProcessHandler hide the progress view and show a "failed to get image" toast.
     */
    private final static int WHAT_MSG_EXCEPTION = 3;
    /**
     * ProcessHandler ignores these first three codes; only MSG_CREATE reads anything, a "pics"
     * string list from the message data.
     */
    public static final int MSG_PROCESS = 100;
    public static final int MSG_SUCCESS = 101;
    public static final int MSG_FAILED = 102;
    public static final int MSG_CREATE = 103;
    /**
     * Successful upload results counted for the current batch; complete() compares it with the
     * result count and then zeroes it, and every dialog callback zeroes it too.
     */
    private int completeCount = 0;
    /**
     * Replaced on each uploadImage call; the dialog callbacks act on whatever dialog the field
     * holds when they run.
     */
    private UploadDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is attached before onCreate, so getActivity is non-null here; the settings
        // are read before super.onCreate runs.
        pickerActivity = (ImagePickerActivity) getActivity();
        tempFolder = pickerActivity.getTempFolderPath();
        // Used only when the activity supplies no temp folder path.
        if (tempFolder == null) tempFolder = FileUtil.FOLDER + "/pickertemp/";
        mMaxPicCount = pickerActivity.getMaxSelectCount();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView(View contentView, ViewGroup parent, Bundle savedInstanceState) {
        // The base class inflates the title bar views, so they are styled only after
        // super.initView returns.
        View view = super.initView(contentView, parent, savedInstanceState);
        // White title: white bar with black text, and the camera icon tinted black. Otherwise a
        // blue bar with white text and an untinted icon.
        if (pickerActivity.isWhiteTitle()) {
            itinerary_title_view.setBackgroundColor(android.graphics.Color.parseColor("#ffffff"));
            itinerary_title_text.setTextColor(android.graphics.Color.parseColor("#000000"));
            itinerary_left_text.setTextColor(android.graphics.Color.parseColor("#000000"));
            if (pickerActivity.isShowCamera()) {
                itinerary_right.setVisibility(View.VISIBLE);
                itinerary_right_icon.setImageResource(R.drawable.common_icon_itinerary_album_camera);
                itinerary_right_icon.setColorFilter(Color.BLACK);
            } else {
                // Here only the icon is hidden, whereas the blue branch hides the whole right-hand
                // container.
                itinerary_right_icon.setVisibility(View.GONE);
            }
        } else {
            itinerary_title_view.setBackgroundColor(android.graphics.Color.parseColor("#099fde"));
            itinerary_title_text.setTextColor(android.graphics.Color.parseColor("#ffffff"));
            itinerary_left_text.setTextColor(android.graphics.Color.parseColor("#ffffff"));
            if (pickerActivity.isShowCamera()) {
                itinerary_right.setVisibility(View.VISIBLE);
                itinerary_right_icon.setImageResource(R.drawable.common_icon_itinerary_album_camera);
            } else {
                itinerary_right.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public ExtendDestMultiPicChoiceFragment getPicChoiceFragment(final int albumId, final ArrayList<ImageInfo> selectImgs, final BaseAlbumFragment fragment, final String displayName) {
        ExtendDestMultiPicChoiceFragment selectFragment = new ExtendDestMultiPicChoiceFragment();
        selectFragment.setDestMultiPicListener(new DestMultiPicChoiceListener() {
            @Override
            public int getMaxPicNum() {
                return mMaxPicCount;
            }

            @Override
            public int getAlbumId() {
                return albumId;
            }

            @Override
            public ArrayList<ImageInfo> getSelectImgs() {
                return selectImgs;
            }

            @Override
            public BaseAlbumFragment getPickerFragment() {
                return fragment;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public void haveDoneAction(final TextView doTv) {
                // In type 0 the "getting images" progress view is requested first; the worker's -1
                // or exception message removes it again.
                if (pickerActivity.getPickerType() == 0) {
                    ProcessHandler.sendEmptyMessage(0);
                }
                if (pickerActivity.getPickerType() == 0) {
                    // Each tap starts a new worker and overwrites the field. The worker quits its
                    // own looper when its run ends.
                    thread = new HandlerThread("pic");// 开启一个子线程
                    thread.start();
                    Handler ChildHandler = new Handler(thread.getLooper());
                    ChildHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Every selected image gets an entry in pics even if processing
                                // throws, so pics.size() always equals selectImgs.size() and the
                                // prefix index counts every earlier image. compressPics holds only
                                // the original paths whose processing succeeded.
                                ArrayList<ImagePicker.ImageInfo> pics = new ArrayList<ImagePicker.ImageInfo>();
                                ArrayList<String> compressPics = new ArrayList<>();
                                for (ImageInfo imageInfo : selectImgs) {
                                    ImagePicker.ImageInfo pictureInfo = new ImagePicker.ImageInfo();
                                    //原图片路径
                                    pictureInfo.originImagePath = imageInfo.allPath;
                                    //缩略图和压缩图路径
                                    String fileName = GalleryHelper.getFileName(pictureInfo.originImagePath);
                                    // Example: with tempFolder "/x/tmp" and file name "a.jpg",
                                    // this gives "/x/tmp/thumbnail_a.jpg", and the next line gives
                                    // "/x/tmp/scaled_a.jpg". Later images get their index in front
                                    // ("/x/tmp/1_scaled_a.jpg"), so equal file names stay apart.
                                    String prefix = pics.size() == 0 ? "" : pics.size() + "_";
                                    String thumbnailFilePath = tempFolder + "/" + prefix + "thumbnail_" + fileName;
                                    String scaledFilePath = tempFolder + "/" + prefix + "scaled_" + fileName;
                                    try {
                                        //图片处理
                                        if (StringUtil.emptyOrNull(pickerActivity.getChannel()) || !pickerActivity.getChannel().equals("im")) {
                                            pictureInfo.thumbnailPath = ImagePickerUtil.createThumbnail(pictureInfo.originImagePath, thumbnailFilePath, 100);
                                        } else {
                                            pictureInfo.thumbnailPath = ImageUtils.createThumbnail(pictureInfo.originImagePath, thumbnailFilePath);
                                        }
                                        // Writes a scaled copy limited by the activity's max file
                                        // size; a throw here leaves imagePath null while the entry
                                        // is still kept.
                                        pictureInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(pictureInfo.originImagePath, scaledFilePath,
                                                pickerActivity.getMaxImageFileSize(), false);
                                        compressPics.add(pictureInfo.originImagePath);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    pics.add(pictureInfo);
                                }
                                // -1 has no case of its own, so ProcessHandler's default branch
                                // removes the progress view before the results are delivered.
                                ProcessHandler.sendEmptyMessage(-1);
                                // With editing on, only the first image goes to the crop screen
                                // and the processed list is not delivered from here.
                                if (pickerActivity.getCanEdit()) {
                                    if (pics.size() > 0) {
                                        ImagePicker.ImageInfo tpic = pics.get(0);
                                        cropAlbumImage(tpic.originImagePath);
                                    }
                                } else {
                                    if (pickerActivity.getPickerType() == 0) {
                                        // Delivery and finish run on the worker thread, not the
                                        // main thread.
                                        pickerActivity.onImagePickerSelected(pics);
                                        pickerActivity.finish();
                                    } else if (pickerActivity.getPickerType() == 1) {
                                        // Moved to the UI thread because uploadImage creates and
                                        // shows a dialog.
                                        UiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadImage(compressPics, pickerActivity.getChannel(), pickerActivity
                                                        .isPublic(), pickerActivity.isNeedPicInfo(), doTv);
                                            }
                                        });
                                    }
                                }
                            } catch (Throwable e) {
                                // Any throw outside the per-image try, such as in delivery or
                                // cropping, shows the failure toast.
                                e.printStackTrace();
                                ProcessHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                                thread.quit();
                            }
                            Looper.myLooper().quit();
                        }
                    });
                } else if (pickerActivity.getPickerType() == 1) {
                    // Type 1 does no local processing. With editing on, the first selected path is
                    // cropped. Otherwise the original paths are uploaded right away on the tapping
                    // thread, and doTv is passed on so a failed upload can relabel it.
                    if (pickerActivity.getCanEdit()) {
                        if (selectImgs != null && selectImgs.size() > 0) {
                            ImageInfo tpic = selectImgs.get(0);
                            cropAlbumImage(tpic.allPath);
                        }
                        // 上传
                    } else {
                        ArrayList<String> compressPics = new ArrayList<String>();
                        for (ImageInfo selectImg : selectImgs) {
                            compressPics.add(selectImg.allPath);
                        }
                        uploadImage(compressPics, pickerActivity.getChannel(), pickerActivity
                                .isPublic(), pickerActivity.isNeedPicInfo(), doTv);
                    }
                }
            }

            @Override
            public void initClickListener(DestBasePicChoiceFragment.TitleView cell, final String tag) {
                //取消点击事件
                cell.album_pic_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity nowactivity = getActivity();
                        CtripActionLogUtil.logCode("c_back");
                        Intent it = new Intent();
                        it.putExtra("size", 0);
                        it.putExtra("position", -1);
                        if (nowactivity != null) {
                            nowactivity.setResult(Activity.RESULT_OK, it);
                        }
                        finishCurrentActivity();
                    }
                });
                // Back returns the same empty result but only removes this choice fragment by its
                // tag, so the activity stays open.
                cell.album_pic_title_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity nowactivity = getActivity();
                        CtripActionLogUtil.logCode("c_back");
                        Intent it = new Intent();
                        it.putExtra("size", 0);
                        it.putExtra("position", -1);
                        if (nowactivity != null) {
                            nowactivity.setResult(Activity.RESULT_OK, it);
                        }
                        CtripFragmentExchangeController.removeFragment(pickerActivity.getSupportFragmentManager(), tag);
                    }
                });

                // Shared by the done button and the bottom bar. It repeats haveDoneAction with two
                // differences: type 0 without editing always delivers and finishes, and type 1
                // relabels cell.mChoiceDone on failure.
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (pickerActivity.getPickerType() == 0) {
                            ProcessHandler.sendEmptyMessage(0);
                        }
                        if (pickerActivity.getPickerType() == 0) {
                            thread = new HandlerThread("pic");// 开启一个子线程
                            thread.start();
                            Handler ChildHandler = new Handler(thread.getLooper());
                            ChildHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ArrayList<ImagePicker.ImageInfo> pics = new ArrayList<ImagePicker.ImageInfo>();
                                        for (ImageInfo imageInfo : selectImgs) {
                                            ImagePicker.ImageInfo pictureInfo = new ImagePicker.ImageInfo();
                                            //原图片路径
                                            pictureInfo.originImagePath = imageInfo.allPath;
                                            //缩略图和压缩图路径
                                            String fileName = GalleryHelper.getFileName(pictureInfo.originImagePath);
                                            // Same naming as in haveDoneAction: an index prefix
                                            // from the second image on keeps equal file names from
                                            // overwriting each other in the temp folder.
                                            String prefix = pics.size() == 0 ? "" : pics.size() + "_";
                                            String thumbnailFilePath = tempFolder + "/" + prefix + "thumbnail_" + fileName;
                                            String scaledFilePath = tempFolder + "/" + prefix + "scaled_" + fileName;
                                            try {
                                                //图片处理
                                                if (StringUtil.emptyOrNull(pickerActivity.getChannel()) || !pickerActivity.getChannel().equals("im")) {
                                                    pictureInfo.thumbnailPath = ImagePickerUtil.createThumbnail(pictureInfo.originImagePath, thumbnailFilePath, 100);
                                                } else {
                                                    pictureInfo.thumbnailPath = ImageUtils.createThumbnail(pictureInfo.originImagePath, thumbnailFilePath);
                                                }
                                                pictureInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(pictureInfo.originImagePath, scaledFilePath,
                                                        pickerActivity.getMaxImageFileSize(), false);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                            pics.add(pictureInfo);
                                        }
                                        ProcessHandler.sendEmptyMessage(-1);
                                        if (pickerActivity.getCanEdit()) {
                                            if (pics.size() > 0) {
                                                ImagePicker.ImageInfo tpic = pics.get(0);
                                                cropAlbumImage(tpic.originImagePath);
                                            }
                                        } else {
                                            pickerActivity.onImagePickerSelected(pics);
                                            pickerActivity.finish();
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        ProcessHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                                        thread.quit();
                                    }
                                    Looper.myLooper().quit();
                                }
                            });
                        } else if (pickerActivity.getPickerType() == 1) {
                            if (pickerActivity.getCanEdit()) {
                                if (selectImgs != null && selectImgs.size() > 0) {
                                    ImageInfo tpic = selectImgs.get(0);
                                    cropAlbumImage(tpic.allPath);
                                }
                                // 上传
                            } else {
                                ArrayList<String> compressPics = new ArrayList<String>();
                                for (ImageInfo selectImg : selectImgs) {
                                    compressPics.add(selectImg.allPath);
                                }
                                uploadImage(compressPics, pickerActivity.getChannel(), pickerActivity
                                        .isPublic(), pickerActivity.isNeedPicInfo(), cell.mChoiceDone);
                            }
                        }
                    }
                };
                cell.mChoiceDone.setOnClickListener(clickListener);
                cell.mPicBottom.setOnClickListener(clickListener);
                // An empty selection at wiring time disables the three controls; nothing in this
                // listener enables them again.
                if (selectImgs.size() <= 0) {
                    cell.mChoiceDone.setClickable(false);
                    cell.mPicBottom.setClickable(false);
                    cell.mCountTv.setClickable(false);
                }
            }

            @Override
            public ArrayList<ImageInfo> getImageContent() {
                // Always null here.
                return null;
            }
        });
        return selectFragment;
    }

    /**
     * Last worker started by a done tap; each tap replaces it, and each worker quits its own
     * looper when its run ends.
     */
    HandlerThread thread;

    @Override
    public void cameraCallBack(String path) {
        if (pickerActivity.getCanEdit()) {
            cropCameraImage(path);
        } else {
            ArrayList<ImagePicker.ImageInfo> pics = new ArrayList<ImagePicker.ImageInfo>();
            ImagePicker.ImageInfo pictureInfo = new ImagePicker.ImageInfo();
            pictureInfo.originImagePath = path;
            //缩略图和压缩图路径
            String fileName = GalleryHelper.getFileName(pictureInfo.originImagePath);
            String thumbnailFilePath = tempFolder + "/thumbnail_" + fileName;
            String scaledFilePath = tempFolder + "/scaled_" + fileName;
            // Type 0 processes on the calling thread with no worker, sends -1 to remove the
            // progress view, delivers the one entry and finishes.
            if (pickerActivity.getPickerType() == 0) {
                try {
                    //图片处理
                    pictureInfo.thumbnailPath = ImagePickerUtil.createThumbnail(pictureInfo.originImagePath, thumbnailFilePath, 100);
                    pictureInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(pictureInfo.originImagePath, scaledFilePath,
                            pickerActivity.getMaxImageFileSize(), false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                pics.add(pictureInfo);
                ProcessHandler.sendEmptyMessage(-1);
                pickerActivity.onImagePickerSelected(pics);
                pickerActivity.finish();
            } else if (pickerActivity.getPickerType() == 1) {
                try {
                    pictureInfo.thumbnailPath = ImagePickerUtil.createThumbnail(pictureInfo.originImagePath, thumbnailFilePath, 100);
                    pictureInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(pictureInfo.originImagePath, scaledFilePath,
                            pickerActivity.getMaxImageFileSize(), false);
                    // Set only after both processing steps succeed, so a failed photo is not
                    // marked as coming from the camera.
                    pictureInfo.isFromCamera = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                pics.add(pictureInfo);
                ProcessHandler.sendEmptyMessage(-1);
                // Force upload sends the scaled copy, not the original as the album path does. A
                // null imagePath means compression failed, so the failure toast is shown and
                // nothing is uploaded.
                if (pickerActivity.isForceUpload()) {
                    if (pictureInfo.imagePath == null) {
                        ProcessHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                        return;
                    }
                    ArrayList<String> compressPics = new ArrayList<String>();
                    compressPics.add(pictureInfo.imagePath);
                    // A null label is passed, so a failed camera upload relabels no button.
                    uploadImage(compressPics, pickerActivity.getChannel(), pickerActivity
                            .isPublic(), pickerActivity.isNeedPicInfo(), null);
                } else {
                    pickerActivity.onImagePickerSelected(pics);
                    pickerActivity.finish();
                }
            }
        }
    }

    @Override
    public void startCamera() {
        // Logs the camera tap with the channel under key "BU" after the base class has started the
        // camera.
        super.startCamera();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("BU", pickerActivity.getChannel());
        CtripActionLogUtil.logCode("c_img_photo", map);
    }

    void cropCameraImage(String path) {
        // 3:2 scaled crop with no fixed output size. The picker settings travel to the crop screen
        // as extras, and the result returns to the picker activity under request code 291, the
        // same code cropAlbumImage uses.
        Intent intent = new Intent(pickerActivity, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("PARAM_MAX_IMAGE_FILE_SIZE", pickerActivity.getMaxImageFileSize());
        intent.putExtra("PARAM_PICKER_TYPE", pickerActivity.getPickerType());
        intent.putExtra("PARAM_PICKER_CHANNEL", pickerActivity.getChannel());
        intent.putExtra("PARAM_PICKER_PUBLIC", pickerActivity.isPublic());
        intent.putExtra("PARAM_PICKER_PICINFO", pickerActivity.isNeedPicInfo());
        pickerActivity.startActivityForResult(intent, 291);
    }

    void cropAlbumImage(String path) {
        // Square crop scaled to 360 by 360 with return-data set, carrying the same picker extras
        // and request code 291 as the camera crop.
        Intent intent = new Intent(pickerActivity, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        intent.putExtra("PARAM_MAX_IMAGE_FILE_SIZE", pickerActivity.getMaxImageFileSize());
        intent.putExtra("PARAM_PICKER_TYPE", pickerActivity.getPickerType());
        intent.putExtra("PARAM_PICKER_CHANNEL", pickerActivity.getChannel());
        intent.putExtra("PARAM_PICKER_PUBLIC", pickerActivity.isPublic());
        intent.putExtra("PARAM_PICKER_PICINFO", pickerActivity.isNeedPicInfo());
        pickerActivity.startActivityForResult(intent, 291);
    }

    void uploadImage(final ArrayList<String> path, String channel, boolean isPublic, boolean picInfo, final TextView done) {
        // Each call makes its own dialog and uploader, so closing the dialog cancels only this
        // batch's uploads.
        mDialog = new UploadDialog();
        final CtripFileUploader ctripFileUploader = new CtripFileUploader();
        mDialog.setmCloseUpload(new UploadDialog.CloseUpload() {
            @Override
            public void onCloseDialog() {
                mDialog.hideDialog();
                ctripFileUploader.cancelAll();
                clearCompleteCount();
            }

            @Override
            public void onDialogFailed() {
                // Failure relabels the done button to "re-upload" when one was given; the activity
                // stays open so the user can retry.
                if (done != null) {
                    done.setText("重新上传");
                }
                clearCompleteCount();
            }

            @Override
            public void onDialogSuccess() {
                // The activity finishes only when the dialog reports success; complete() has
                // already delivered the list by then.
                pickerActivity.finish();
                clearCompleteCount();
            }
        });
        // Opens the dialog in state 1 with the total number of files, the same state that
        // process() updates with the running count.
        mDialog.showUploadDialog(getActivity(), 1, path.size());
        ArrayList<CtripFileUploader.ImageUploadOption> listOption = new ArrayList<>();
        for (String mPath : path) {
            // One option per path, all sharing the channel, public flag, exif flag and the
            // activity's max file size.
            CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
            option.channel = channel;
            option.maxSize = pickerActivity.getMaxImageFileSize();
            option.isPublic = isPublic;
            option.needExif = picInfo;
            option.filePath = mPath;
            listOption.add(option);
        }
        CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
        // Concurrent upload is enabled only in the test environment; otherwise the default
        // ExtraConfig is used.
        if (Env.isTestEnv()) {
            extraConfig.isConcurrent = true;
        }
        ctripFileUploader.uploadImageFileList(listOption,
                extraConfig,
                new CtripFileUploader.UploadFileListCallBack() {
                    @Override
                    public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                        // Only successful results raise the count and advance the dialog; failed
                        // or null results leave it unchanged.
                        if (uploadResultInfo != null && uploadResultInfo.uploadResult) {
                            completeCount++;
                            mDialog.setDialogState(1, completeCount);
                            Env.isTestEnv();
                        }
                    }


                    @Override
                    public void complete(ArrayList<CtripFileUploader.UploadResultInfo> uploadResultInfos) {
                        // The list is built from every result, failed ones included, in the order
                        // the uploader returns them.
                        ArrayList<ImagePicker.ImageInfo> pics = new ArrayList<ImagePicker.ImageInfo>();
                        for (int i = 0; i < uploadResultInfos.size(); i++) {
                            ImagePicker.ImageInfo pictureInfo = new ImagePicker.ImageInfo();
                            pictureInfo.nativePath = uploadResultInfos.get(i).localFilePath;
                            pictureInfo.servicePath = uploadResultInfos.get(i).remoteFilePath;
                            pictureInfo.uploadedFileName = uploadResultInfos.get(i).remoteFileName;
                            pics.add(pictureInfo);
                        }
                        // All-or-nothing: for example, 3 results with 2 successes gives
                        // completeCount 2, not 3, so the dialog goes to state 3 and its failure
                        // callback runs; with 3 successes it goes to state 2 and the list is
                        // delivered.
                        if (uploadResultInfos != null && completeCount == uploadResultInfos.size()) {
                            mDialog.setDialogState(2, 0);
                            pickerActivity.onImagePickerSelected(pics);

                        } else {
                            mDialog.setDialogState(3, 0);
                        }
                        // Reset here so the next batch starts counting from 0 even if no dialog
                        // callback runs.
                        completeCount = 0;
                        if (Env.isTestEnv()) {
                            CommonUtil.showToast("全部图片上传结束");
                        }
                    }
                });
    }

    /**
     * Called by every dialog callback so a retried upload counts from 0.
     */
    public void clearCompleteCount() {
        completeCount = 0;
    }

    /**
     * Created with no looper argument, so it is bound to the thread that constructs the fragment;
     * workers post here to change the progress view.
     */
    Handler ProcessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Shows the progress view with the text "getting images...".
                    showProcessView(false, "", false, false, false, "图片获取中...", null);
                    break;
                case 1:
                    // Expects msg.obj to be an ArrayList of ImageInfo. It processes the images on
                    // this handler's thread with unprefixed names, so two images with the same
                    // file name write the same temp files.
                    ArrayList<ImageInfo> selectImgs = (ArrayList<ImageInfo>) msg.obj;
                    ArrayList<ImagePicker.ImageInfo> pics = new ArrayList<ImagePicker.ImageInfo>();
                    for (ImageInfo imageInfo : selectImgs) {
                        ImagePicker.ImageInfo pictureInfo = new ImagePicker.ImageInfo();
                        //原图片路径
                        pictureInfo.originImagePath = imageInfo.allPath;
                        //缩略图和压缩图路径
                        String fileName = GalleryHelper.getFileName(pictureInfo.originImagePath);
                        String thumbnailFilePath = tempFolder + "/thumbnail_" + fileName;
                        String scaledFilePath = tempFolder + "/scaled_" + fileName;
                        try {
                            //图片处理
                            pictureInfo.thumbnailPath = ImagePickerUtil.createThumbnail(pictureInfo.originImagePath, thumbnailFilePath, 100);
                            pictureInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(pictureInfo.originImagePath, scaledFilePath,
                                    pickerActivity.getMaxImageFileSize(), false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        pics.add(pictureInfo);
                    }
                    pickerActivity.onImagePickerSelected(pics);
                    // getActivity() is null once the fragment is detached, so this line needs the
                    // fragment still attached.
                    getActivity().finish();
                    break;
                case WHAT_MSG_EXCEPTION:
                    // Removes the progress view, then shows the failure toast through the
                    // application context.
                    removeProcessView();
                    //提示失败
                    Toast.makeText(FoundationContextHolder.getContext(), "获取图片失败", Toast.LENGTH_SHORT)
                            .show();
                    //结束
                    break;
                case MSG_PROCESS:
                case MSG_SUCCESS:
                case MSG_FAILED:
                    break;
                case MSG_CREATE:
                    ArrayList<String> paths = msg.getData().getStringArrayList("pics");
                    break;
                default:
                    // Reached by the -1 sent after processing, and by any other code without a
                    // case; it only removes the progress view.
                    removeProcessView();
                    //结束
                    break;
            }
            super.handleMessage(msg);
        }

    };
}
