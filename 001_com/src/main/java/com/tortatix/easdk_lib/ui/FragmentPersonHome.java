/*
 * Shows the signed-in account's avatar, name, game id and login type, its linked "google" and "fb"
 * names, and a grid of the account's players. Accounts of login type "au" can also change their
 * avatar and nickname. Display comes from SdkCore's login bean through refreshInfo, which runs
 * when the view is built and again on every resume. An avatar change passes through a permission
 * request, a camera-or-gallery dialog, a crop step and two network tasks, chained by request codes
 * 10012, 10013 and 10014 in onActivityResult. The photo and crop files and URIs are fields shared
 * between those steps, and three of them are saved with the instance state.
 */
package com.tortatix.easdk_lib.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_lib.bean.ThirdBean;
import com.tortatix.easdk_base.bean.UpLoadAvatarBean;
import com.tortatix.easdk_base.utils.ResUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.util.PhotoUtil;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.task.UploadAvatarTask;
import com.tortatix.easdk_lib.task.UpdateAvatarTask;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.adapter.AccountCareerAdapter;
import com.tortatix.permission.newapi.PermissionUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 账号信息 主页面
 */
public class FragmentPersonHome extends BaseFragment {

    @ViewMapping(str_ID = "ea_account_management_header", type = "id")
    private SdkHeadTitleView headTitle;

    @ViewMapping(str_ID = "ea_account_avatar", type = "id")
    private ImageView avatarView;

    @ViewMapping(str_ID = "ea_account_type", type = "id")
    private ImageView typeIcon;

    @ViewMapping(str_ID = "ea_account_player_id", type = "id")
    private TextView playerIdText;

    @ViewMapping(str_ID = "ea_account_player_name", type = "id")
    private TextView playerNameText;

    @ViewMapping(str_ID = "ea_account_fb_name", type = "id")
    private TextView fbNameText;

    @ViewMapping(str_ID = "ea_account_google_name", type = "id")
    private TextView googleNameText;

    @ViewMapping(str_ID = "ea_account_line_google", type = "id")
    private ImageView googleLineIcon;

    @ViewMapping(str_ID = "ea_account_line_fb", type = "id")
    private ImageView fbLineIcon;

    @ViewMapping(str_ID = "ea_career_recycle", type = "id")
    private RecyclerView careerRecycler;

    @ViewMapping(str_ID = "ea_name_edit", type = "id")
    private ImageView nameEdit;
    /**
     * Re-read from SdkCore on every refreshInfo, so it follows login changes made elsewhere.
     */
    private CommonLoginBean accountBean;
    private final int requestCode = 1000;
    /**
     * photoFile is the camera's target and cropFile receives the cropped image that gets uploaded;
     * showPickDialog sets both.
     */
    private File photoFile;
    private File cropFile;
    /**
     * photoUri is handed to the camera and then used as the crop source; cropUri is the crop
     * output, turned back into a file when the crop returns.
     */
    private Uri photoUri;
    private Uri cropUri;

    private void updateAvatar(final UpLoadAvatarBean bean) {
        // Second step of an avatar change: records the uploaded image id against the current login
        // id. Only on success does the avatar reload from getImgId, circle-cropped, with the
        // career drawable as placeholder and error image. A failure is only logged.
        new UpdateAvatarTask(activity, SdkCore.getInstance().getLoginBean().getLoginId(), bean.getImgId(), null,
                new UpdateAvatarTask.Listener() {
                    @Override
                    public void onSuccess() {
                        Glide.with(activity).load(bean.getImgId())
                                .apply(RequestOptions.errorOf(ResourceHelper.getDrawable(activity, "ea_account_career")))
                                .apply(RequestOptions.placeholderOf(ResourceHelper.getDrawable(activity, "ea_account_career")))
                                .apply(RequestOptions.circleCropTransform()).into(avatarView);
                    }

                    @Override
                    public void onError() {
                        Logger.info("onError:上传个人信息失败");
                    }
                }).execute();
    }

    /**
     * 通过登录信息刷新上面的角色信息
     */
    private void refreshInfo() {
        //头像
        Glide.with(activity).load(SdkCore.getInstance().getLoginBean().getAvatar())
                .apply(RequestOptions.errorOf(ResourceHelper.getDrawable(activity, "ea_account_career")))
                .apply(RequestOptions.placeholderOf(ResourceHelper.getDrawable(activity, "ea_account_career")))
                .apply(RequestOptions.circleCropTransform()).into(avatarView);

        // With no current player, the shown id falls back to the text "ge". The id line is the
        // label directly followed by the id with no separator, for example the label then "12345".
        String playerId = SdkCore.getInstance().getCurrentPlayer() == null ? "ge" : SdkCore.getInstance().getCurrentPlayer().getPlayerId();
        playerNameText.setText(SdkCore.getInstance().getLoginBean().getUsername());
        playerIdText.setText(String.format(Locale.getDefault(), "%s%s", ResourceHelper.getString(activity, "ea_lib_account_game_id_text"), playerId));

        // getLoginBean must not be null here; refreshInfo calls getAvatar and getUsername on it
        // before this line.
        accountBean = SdkCore.getInstance().getLoginBean();
        // The career grid gets a new four-column adapter on every refresh, built from the login
        // bean's player list.
        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        careerRecycler.setLayoutManager(manager);
        AccountCareerAdapter careerAdapter = new AccountCareerAdapter(activity, accountBean.getPlayerList());
        careerRecycler.setAdapter(careerAdapter);

        //登录类型的图标
        if (accountBean.getLoginType().equals("ge")) {
            // Login types other than the four checked here leave typeIcon unchanged.
            typeIcon.setImageResource(ResourceHelper.getDrawable(activity, "ea_account_big_guest"));
        } else if (accountBean.getLoginType().equals("au")) {
            typeIcon.setImageResource(ResourceHelper.getDrawable(activity, "ea_account_camera"));
            // Only login type "au" gets the edit icon and the avatar and nickname click handlers.
            // Because this runs on every resume, setOnClickListener replaces the previous handlers
            // rather than adding more.
            bindClickListeners();
            nameEdit.setVisibility(View.VISIBLE);
        } else if (accountBean.getLoginType().equals("google")) {
            typeIcon.setImageResource(ResourceHelper.getDrawable(activity, "ea_account_big_google"));
        } else if (accountBean.getLoginType().equals("fb")) {
            typeIcon.setImageResource(ResourceHelper.getDrawable(activity, "ea_account_big_fb"));
        }

        // Entries of type "google" and "fb" fill their own rows and switch their line icon to the
        // online drawable; other types are skipped. If a type repeats, the last entry is what
        // stays shown. Rows with no entry are not reset, so they keep what the layout or an
        // earlier refresh set.
        if (accountBean != null && accountBean.getThirds() != null) {
            for (ThirdBean bean : accountBean.getThirds()) {
                if (bean.getThirdType().equals("google")) {
                    googleNameText.setText(String.format(Locale.getDefault(), "%s%s", ResourceHelper.getString(activity, "ea_lib_account_nickname"), bean.getThirdUsername()));
                    googleNameText.setTextColor(ResUtils.getColor(activity, ResourceHelper.getColor(activity, "ea_lib_recover_info_view_background")));
                    googleLineIcon.setImageResource(ResourceHelper.getDrawable(activity, "ea_account_small_online"));
                } else if (bean.getThirdType().equals("fb")) {
                    fbNameText.setText(String.format(Locale.getDefault(), "%s%s", ResourceHelper.getString(activity, "ea_lib_account_nickname"), bean.getThirdUsername()));
                    fbNameText.setTextColor(ResUtils.getColor(activity, ResourceHelper.getColor(activity, "ea_lib_recover_info_view_background")));
                    fbLineIcon.setImageResource(ResourceHelper.getDrawable(activity, "ea_account_small_online"));
                }
            }
        }
    }

    /**
     * 绑定 点击事件
     */
    private void bindClickListeners() {
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(FragmentUpdateNickName.class, null);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SDCard and Camera permission needed, need to check
                LinkedHashMap<String, String> perms = new LinkedHashMap<>();
                // Storage and camera are requested together, each with its display name, plus
                // three reason texts. The callback opens the picker whatever was granted, because
                // each picker choice checks its own permission again.
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ResourceHelper.getString(activity, "perm_sdcard_name"));
                perms.put(android.Manifest.permission.CAMERA, ResourceHelper.getString(activity, "perm_camera_name"));
                String[] reason = new String[]{
                        ResourceHelper.getString(activity, "perm_sdcard_camera_why"),
                        ResourceHelper.getString(activity, "perm_sdcard_camera_retry"),
                        ResourceHelper.getString(activity, "perm_sdcard_camera_warn")};

                PermissionUtil.requestPermission(activity, false, reason, perms, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> canceled, List<String> forbidden) {
                        showPickDialog();
                    }
                });
            }
        });
    }

    /**
     * 显示 选择 照相机/相册 的 对话框
     */
    private void showPickDialog() {
        // The camera photo and the crop live in one folder named after the package on external
        // storage, created if missing. The fixed file names mean every attempt reuses the same two
        // files.
        File pictureDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + activity.getPackageName());
        File cropFileDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + activity.getPackageName());
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        if (!cropFileDir.exists()) {
            cropFileDir.mkdirs();
        }
        photoFile = new File(pictureDir, "photo.jpg");
        cropFile = new File(cropFileDir, "crop_photo.jpg");
        new AlertDialog.Builder(activity).setItems(new String[]{
                ResourceHelper.getString(activity, "perm_camera_name"),
                ResourceHelper.getString(activity, "ea_lib_avatar_gallery")
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Index 0 is the camera item and 1 the gallery item, in the order of the array
                    // above. If that choice's permission is still missing, a toast shows instead;
                    // the gallery result comes back under 10013.
                    case 0:
                        //CAMERA permission needed, need to check
                        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity,
                                    "ea_lib_not_granted_perm_camera_name"));
                        } else {
                            launchCamera();
                        }
                        break;
                    case 1:
                        //SDCard permission needed, need to check
                        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_not_granted_hint_text"));
                        } else {
                            PhotoUtil.openGallery(activity, 10013);
                        }
                        break;
                    default:
                        Logger.error("FragmentPersonHomecamera or gallary choose Dialog pos error : " + which);
                        break;
                }

            }
        }).show();
    }

    private void launchCamera() {
        photoUri = Uri.fromFile(photoFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
        }
        PhotoUtil.openCamera(activity, photoUri, 10012);
    }

    /**
     * 初始化 导航栏
     */
    private void initHeader() {
        // The close action is left empty, and back navigates within the host. refreshInfo runs at
        // the end, after createView has injected the views it fills.
        headTitle.setLeftVisibility(View.VISIBLE);
        headTitle.setTitleText(ResourceHelper.getString(activity, "ea_lib_account_info"));
        headTitle.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {

            }

            @Override
            public void clickNavBack() {
                navigateBack();
            }
        });

        refreshInfo();
    }

    @Override
    protected View createView(View mainView) {
        ConstraintLayout rootLayout = (ConstraintLayout) activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_fragment_account_info"),
                null);
        ViewInjector.inject(this, rootLayout);

        initHeader();
        return rootLayout;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String logMessage;
        // Each handled request code returns early, so the closing log only runs for a cancelled
        // result or a gallery result with no data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10012:
                    // Camera path: the photo at photoUri is cropped into cropFile, and the crop
                    // result comes back as 10014.
                    cropUri = Uri.fromFile(cropFile);
                    PhotoUtil.cropPhoto(activity, photoUri, cropUri, 1, 1, 180, 180, 10014);
                    return;
                case 10013:
                    if (data != null && data.getData() != null) {
                        cropUri = Uri.fromFile(cropFile);
                        // Gallery path: the picked content is first resolved to a file path. From
                        // API 24 that path is wrapped in a FileProvider URI so the crop app may
                        // read it.
                        Uri uri = Uri.parse(PhotoUtil.getPathFromUri(activity, data.getData()));
                        Uri u = uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File file = new File(uri.getPath());
                            u = FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".fileprovider", file);
                        }
                        PhotoUtil.cropPhoto(activity, u, cropUri, 1, 1, 180, 180, 10014);
                        return;
                    } else {
                        logMessage = "intent.getData() == null";
                    }
                    break;
                case 10014:
                    try {
                        File file = new File(new URI(cropUri.toString()));
                        final HashMap<String, File> map = new HashMap<>();
                        map.put("avatar", file);
                        // The crop file is uploaded under the form key "avatar"; if that succeeds,
                        // updateAvatar then records the new image id on the account.
                        new UploadAvatarTask(activity, map, new UploadAvatarTask.Listener() {
                            @Override
                            public void onSuccess(BaseResult<UpLoadAvatarBean> response) {
                                updateAvatar(response.getResult());
                            }

                            @Override
                            public void onFailed() {
                                Logger.info("onFailed:上传头像失败");
                            }
                        }).execute();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;
                default:
                    Logger.error("FragmentPersonHomeonActivityResult unknown type : " + requestCode);
                    return;
            }

        } else {
            logMessage = "取消resultCode:" + resultCode;
        }
        Logger.info(logMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the shown account data current when this screen comes
        // back to the front.
        refreshInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera or crop app may outlive this process; its result then needs these back.
        if (savedInstanceState != null) {
            cropFile = (File) savedInstanceState.getSerializable("cropFile");
            photoUri = savedInstanceState.getParcelable("photoUri");
            cropUri = savedInstanceState.getParcelable("cropUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate. photoFile is not saved because result
        // handling uses only photoUri, cropFile and cropUri.
        outState.putSerializable("cropFile", cropFile);
        outState.putParcelable("photoUri", photoUri);
        outState.putParcelable("cropUri", cropUri);
    }
}
