/*
 * Drives the screen shown while a camera device is connected: live preview, photo, recording,
 * albums, settings and rotation. The portrait instance owns two child fragments, one for device
 * commands and one for the preview stream, and wires the preview's video info, SD-state and
 * thumbnail updates to its own views. Rotating to landscape adds a second instance over the
 * full-screen container whose mParent points at the portrait one; it borrows the parent's child
 * fragments, copies the parent's view state and retargets updates and the preview surface to its
 * views, and on return to portrait hands them back and removes itself.
 */
package com.hikvision.at.dvr.h1.dvr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.hikvision.app.AbsFragment;
import com.hikvision.app.FragmentBuilder;
import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.dvr.support.CameraConnectedFragment;
import com.hikvision.at.dvr.h1.dvr.support.CameraPreviewFragment;
import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumVideoDeviceActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.activity.TimeAxisPlaybackActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.util.Condition;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;
import com.hikvision.widget.Views;

import java.io.File;

public final class DvrConnectedFragment extends AbsFragment {

    private static final String TAG = "DvrConnectedFragment";

    /**
     * Set only on the landscape instance, pointing at the portrait instance that owns the camera
     * child fragments; null on the portrait instance, and cleared again when the landscape
     * instance hands control back.
     */
    private DvrConnectedFragment mParent;

    /**
     * True only for the instance created in onConfigurationChanged for landscape; onPause,
     * onBackPressed and the rotation handling all branch on it.
     */
    private boolean mLandscape;

    /**
     * Built per view in onViewCreated and nulled in onDestroyView; requireViewHolder throws while
     * it is null.
     */
    private AbsViewHolder mViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dvr_fragment_dvr_connected, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewHolder = newViewHolder(view);

        // A null parent means this is the portrait instance, which must create the camera child
        // fragments; the landscape instance reuses the parent's.
        final DvrConnectedFragment parent = mParent;
        if (parent == null) {
            final CameraConnectedFragment connectFragment = attachCameraConnectedFragment();
            final CameraPreviewFragment previewFragment = attachCameraPreviewFragment();
            // The instances are wired together right after their transactions are queued, before
            // the commits have actually added them.
            connectFragment.setPreviewFragment(previewFragment);
            final AbsViewHolder viewHolder = requireViewHolder();
            previewFragment.makeVideoInfoSyncTo(viewHolder.mVideoInfoTV);
            previewFragment.makeSdStateSyncTo(viewHolder.mSdStateTV);
            previewFragment.makeThumbnailSyncTo(viewHolder.mThumbnailIV);
        } else {
            // Only when the parent is already streaming is the landscape TextureView handed to the
            // preview and the play button hidden.
            if (parent.isPreviewing()) {
                final LandscapeViewHolder parentViewHolder = requireLandscapeViewHolder();
                final CameraPreviewFragment previewFragment = requireCameraPreviewFragment();
                previewFragment.setTextureView(parentViewHolder.mTextureView);

                onPreviewing();
            }

            final AbsViewHolder viewHolder = requireViewHolder();
            final AbsViewHolder parentViewHolder = parent.requireViewHolder();

            // Copies text, visibility and the current thumbnail drawable from the parent's views
            // so the landscape screen starts where the portrait one was, before the updates are
            // redirected here.
            viewHolder.mVideoInfoTV.setText(parentViewHolder.mVideoInfoTV.getText().toString());
            viewHolder.mVideoInfoTV.setVisibility(parentViewHolder.mVideoInfoTV.getVisibility());
            viewHolder.mSdStateTV.setText(parentViewHolder.mSdStateTV.getText().toString());
            viewHolder.mSdStateTV.setVisibility(parentViewHolder.mSdStateTV.getVisibility());
            viewHolder.mThumbnailIV.setImageDrawable(parentViewHolder.mThumbnailIV.getDrawable());

            // From here on the shared preview fragment updates this instance's views instead of
            // the parent's.
            final CameraPreviewFragment previewFragment = requireCameraPreviewFragment();
            previewFragment.makeVideoInfoSyncTo(viewHolder.mVideoInfoTV);
            previewFragment.makeSdStateSyncTo(viewHolder.mSdStateTV);
            previewFragment.makeThumbnailSyncTo(viewHolder.mThumbnailIV);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The portrait instance always stops preview when paused; the landscape instance stops it
        // only while it still has a parent, since mParent is cleared once it has handed control
        // back.
        if (Condition.of(mLandscape).isInvalid()) {
            dispreview();
        } else {
            final DvrConnectedFragment parent = mParent;
            if (parent != null) {
                dispreview();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view; onNotPreviewing checks for this null because preview callbacks
        // can arrive after the view is gone.
        mViewHolder = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Only the portrait instance reacts, so a landscape instance never spawns another
                // one.
                final boolean landscape = Condition.of(mLandscape).isInvalid();
                if (landscape) {
                    final DvrConnectedFragment fragment = (DvrConnectedFragment) builder().build();
                    fragment.mLandscape = true;
                    requireActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_content_full, fragment)
                            .commitAllowingStateLoss();
                    // The add is committed asynchronously, so mParent is already set by the time
                    // the new instance runs onViewCreated, even though it is assigned after the
                    // commit call.
                    fragment.mParent = this;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // The landscape instance hands the three updates back to the parent's views only
                // if the parent still has a view, then removes itself in either case.
                if (mLandscape) {
                    final DvrConnectedFragment parent = mParent;
                    if (parent != null && parent.mViewHolder != null) {
                        final CameraPreviewFragment previewFragment = requireCameraPreviewFragment();
                        final AbsViewHolder parentViewHolder = parent.requireViewHolder();
                        previewFragment.makeVideoInfoSyncTo(parentViewHolder.mVideoInfoTV);
                        previewFragment.makeSdStateSyncTo(parentViewHolder.mSdStateTV);
                        previewFragment.makeThumbnailSyncTo(parentViewHolder.mThumbnailIV);

                        mParent = null;
                    }

                    Fragments.transactionToRemoveOf(this).commitAllowingStateLoss();
                } else {
                    // On the portrait instance a running stream moves back to its own TextureView;
                    // otherwise the play button and thumbnail are restored.
                    if (isPreviewing()) {
                        final CameraPreviewFragment previewFragment = requireCameraPreviewFragment();
                        previewFragment.setTextureView(requireViewHolder().mTextureView);

                        onPreviewing();
                    } else {
                        onNotPreviewing();
                    }
                }
                break;
            default: break;
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back is first offered to the superclass; only when it is not consumed does the landscape
        // instance turn it into a rotation to portrait, while the portrait instance lets the
        // activity handle it.
        if (Condition.of(super.onBackPressed()).isInvalid()) {
            if (mLandscape) {
                setOrientationToPortrait();
                return true;
            }
            return false;
        }
        return true;
    }

    boolean isPreviewing() {
        // Any exception while finding or querying the preview fragment counts as not previewing.
        try {
            final CameraPreviewFragment previewFragment = requireCameraPreviewFragment();
            return previewFragment.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts preview with a one-shot listener that updates the play button and thumbnail on the
     * first state change.
     */
    void preview() {
        previewWith(previewChangedListener());
    }

    /**
     * The UI is reset to the not-previewing state even when nothing was playing.
     */
    void dispreview() {
        if (isPreviewing()) {
            final CameraPreviewFragment previewFragment = requireCameraPreviewFragment();
            previewFragment.stopPlay();
        }

        onNotPreviewing();
    }

    /**
     * Points the preview at this instance's TextureView before starting, so the same call works on
     * either orientation's instance. Any failure is logged and the play button and thumbnail are
     * restored.
     */
    void previewWith(CameraPreviewFragment.PreviewChangedListener listener) {
        try {
            final CameraPreviewFragment previewFragment = requireCameraPreviewFragment();
            previewFragment.setTextureView(requireViewHolder().mTextureView);
            previewFragment.setPreviewChangedListener(listener);
            previewFragment.prepareStartPlayer();
        } catch (Exception e) {
            Logger.w(TAG, e);
            onNotPreviewing();
        }
    }

    void takePhoto() {
        requireCameraConnectedFragment().captureImage();
    }

    /**
     * With a stream running, recording starts at once; otherwise preview is started first and
     * recording is sent from the first onPreviewing callback, so a failed preview sends no
     * recording.
     */
    void record() {
        if (isPreviewing()) {
            requireCameraConnectedFragment().record();
        } else {
            previewWith(new CameraPreviewFragment.PreviewChangedListener() {
                // Wraps the standard listener so its UI update and listener removal run before
                // record() is sent.
                private final CameraPreviewFragment.PreviewChangedListener mPreviewChangedListener = previewChangedListener();

                @Override
                public void onPreviewing() {
                    mPreviewChangedListener.onPreviewing();
                    requireCameraConnectedFragment().record();
                }

                @Override
                public void onNotPreviewing() {
                    mPreviewChangedListener.onNotPreviewing();
                }
            });
        }
    }

    /**
     * Requests landscape and full screen; the landscape instance itself is added when the
     * resulting orientation change reaches onConfigurationChanged.
     */
    void setOrientationToLandScape() {
        final FragmentActivity activity = requireActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reverse of setOrientationToLandScape; the portrait change then makes the landscape instance
     * hand back and remove itself.
     */
    void setOrientationToPortrait() {
        final FragmentActivity activity = requireActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The activity is told about the disconnect only when it is a BaseActivity.
     */
    void disconnect() {
        requireCameraConnectedFragment().disconnect();
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onWifiDisconnected();
        }
    }

    private DelegateFragment requireDelegate() {
        return Fragments.finderOf(DelegateFragment.class).findIn(this).get();
    }

    /**
     * Each callback is ignored once the fragment is detached; otherwise it updates the UI and then
     * clears itself from the preview fragment, so only the first state change after a start is
     * handled.
     */
    private CameraPreviewFragment.PreviewChangedListener previewChangedListener() {
        return new CameraPreviewFragment.PreviewChangedListener() {
            @Override
            public void onPreviewing() {
                if (Condition.of(isAdded()).isInvalid()) {
                    return;
                }
                DvrConnectedFragment.this.onPreviewing();
                requireCameraPreviewFragment().setPreviewChangedListener(null);
            }

            @Override
            public void onNotPreviewing() {
                if (Condition.of(isAdded()).isInvalid()) {
                    return;
                }
                DvrConnectedFragment.this.onNotPreviewing();
                requireCameraPreviewFragment().setPreviewChangedListener(null);
            }
        };
    }

    private void onPreviewing() {
        final AbsViewHolder viewHolder = requireViewHolder();
        viewHolder.dismissThumbnail();
        viewHolder.mPlayIB.setVisibility(View.GONE);
    }

    private void onNotPreviewing() {
        if (mViewHolder == null) {
            return;
        }
        final AbsViewHolder viewHolder = requireViewHolder();
        viewHolder.showThumbnail();
        viewHolder.mPlayIB.setVisibility(View.VISIBLE);
    }

    /**
     * The holder type follows the current resource orientation: landscape gets back-to-portrait
     * controls, portrait gets albums, settings and disconnect. An undefined orientation leaves it
     * null, so later requireViewHolder calls throw.
     */
    private AbsViewHolder newViewHolder(View view) {
        AbsViewHolder viewHolder = null;

        final Context context = requireActivity();
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                viewHolder = new LandscapeViewHolder(view);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                viewHolder = new ViewHolder(view);
                break;
            default: break;
        }
        return viewHolder;
    }

    private CameraConnectedFragment attachCameraConnectedFragment() {
        return Fragments.builderOf(CameraConnectedFragment.class).asAttacher().attachTo(this);
    }

    /**
     * The preview fragment is headless, with no container, and set up through arguments: stream 1
     * and the preview type. The commit is asynchronous, so the instance is returned and wired
     * before it is actually added.
     */
    private CameraPreviewFragment attachCameraPreviewFragment() {
        final CameraPreviewFragment fragment = new CameraPreviewFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("param_stream", 1);
        arguments.putInt("param_type", CameraPreviewFragment.PARAM_TYPE_PREVIEW);
        fragment.setArguments(arguments);

        getChildFragmentManager()
                .beginTransaction()
                .add(fragment, null)
                .commitAllowingStateLoss();
        return fragment;
    }

    /**
     * The landscape instance always resolves through its parent, so both instances drive the same
     * child fragment; the parent, having no mParent, looks it up among its own children.
     */
    private CameraConnectedFragment requireCameraConnectedFragment() {
        return mParent != null
                ? mParent.requireCameraConnectedFragment()
                : Fragments.finderOf(CameraConnectedFragment.class).findIn(this).get();
    }

    /**
     * Same parent-first lookup as the connected fragment, so both instances share one preview
     * stream.
     */
    private CameraPreviewFragment requireCameraPreviewFragment() {
        return mParent != null
                ? mParent.requireCameraPreviewFragment()
                : Fragments.finderOf(CameraPreviewFragment.class).findIn(this).get();
    }

    private AbsViewHolder requireViewHolder() {
        return Objects.requireNonNull(mViewHolder);
    }

    /**
     * Throws ClassCastException if the current holder is the portrait one.
     */
    private LandscapeViewHolder requireLandscapeViewHolder() {
        return (LandscapeViewHolder) Objects.requireNonNull(mViewHolder);
    }

    private void startSettingActivity() {
        startActivity(new Intent(requireContext(), SettingActivity.class));
    }

    /**
     * Capabilities are read from preferences using the firmware info and the device_capabilities
     * key; a reported time axis opens TimeAxisPlaybackActivity, while no stored capabilities or no
     * time axis opens AlbumVideoDeviceActivity.
     */
    private void startVideoAlbumActivity() {
        final GetDeviceCapabilitiesBO capabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(
                requireContext(),
                FirmwareUtil.getInstance(requireContext()).getFirmInfo(),
                "device_capabilities"
        );

        HikLog.debugLog(TAG, "hasTimeAxis: " + (capabilitiesBO != null && capabilitiesBO.hasTimeAxis()));
        if (capabilitiesBO != null && capabilitiesBO.hasTimeAxis()) {
            startActivity(new Intent(requireContext(), TimeAxisPlaybackActivity.class));
        } else {
            startActivity(new Intent(requireContext(), AlbumVideoDeviceActivity.class));
        }
    }

    private void startPhotoAlbumActivity() {
        startActivity(new Intent(requireContext(), AlbumImageActivity.class));
    }

    public static FragmentBuilder<? extends Fragment> builder() {
        return Fragments.builderOf(DvrConnectedFragment.class);
    }

    /**
     * Base for child fragments that need their hosting DvrConnectedFragment, reached by casting
     * the parent fragment.
     */
    private abstract static class DelegateFragment extends Fragment {

        protected final DvrConnectedFragment requireParent() {
            return Objects.requireNonNull((DvrConnectedFragment) getParentFragment());
        }
    }

    public static final class PortraitFragment extends DelegateFragment {

        public PortraitFragment() {
            super();
        }
    }

    public static final class LandscapeFragment extends DelegateFragment {

        public LandscapeFragment() {
            super();
        }
    }

    /**
     * Binds the controls shared by both layouts and routes their clicks; subclasses add their own
     * buttons and call super.onClick first so the shared ids are handled before the
     * layout-specific ones.
     */
    private abstract class AbsViewHolder implements View.OnClickListener {

        final View mContentView;
        final ImageButton mRecorderIB;
        final ImageButton mPlayIB;
        final ImageButton mShutterIB;
        final ImageButton mOrientationIB;
        final TextureView mTextureView;
        final ImageView mThumbnailIV;
        final TextView mVideoInfoTV;
        final TextView mSdStateTV;

        AbsViewHolder(View contentView) {
            super();
            mContentView = contentView;
            mRecorderIB = findViewById(R.id.ib_recorder);
            mPlayIB = findViewById(R.id.ib_play);
            mShutterIB = findViewById(R.id.ib_shutter);
            mOrientationIB = findViewById(R.id.ib_orientation);
            mTextureView = findViewById(R.id.texture_view);
            mThumbnailIV = findViewById(R.id.iv_thumbnail);
            mVideoInfoTV = findViewById(R.id.tv_video_info);
            mSdStateTV = findViewById(R.id.tv_sd_state);

            //播放预览
            this.mPlayIB.setOnClickListener(this);
            //拍照
            this.mShutterIB.setOnClickListener(this);
            //录像
            this.mRecorderIB.setOnClickListener(this);
            //旋转
            this.mOrientationIB.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play:
                    preview();
                    break;
                case R.id.ib_shutter:
                    takePhoto();
                    break;
                case R.id.ib_recorder:
                    record();
                    break;
                case R.id.ib_orientation:
                    onClickOrientation();
                    break;
                default:
                    break;
            }
        }

        /**
         * Portrait rotates to landscape and landscape rotates back.
         */
        abstract void onClickOrientation();

        public void setThumbnailImageViewSourceFrom(String thumbnail) {
            // A signature from the current time gives each call a fresh cache key, so the file is
            // decoded again even when the path is unchanged, for example when a new thumbnail
            // overwrites the same file.
            final RequestOptions options = new RequestOptions();
            options
                    .placeholder(R.drawable.preview_image_vcr)
                    .fallback(R.drawable.preview_image_vcr)
                    .signature(new ObjectKey(System.currentTimeMillis()));

            Glide.with(DvrConnectedFragment.this)
                    .load(new File(thumbnail))
                    .apply(options)
                    .into(mThumbnailIV);
        }

        /**
         * Returns early when already visible so a repeat call does not restart the 800 ms fade;
         * nothing changes while detached, because requireContext needs an attached fragment.
         */
        public void showThumbnail() {
            if (mThumbnailIV.getVisibility() == View.VISIBLE) {
                return;
            }

            if (isAdded()) {
                final Animation animation = AnimationUtils
                        .loadAnimation(requireContext(), R.anim.fade_in);
                animation.setDuration(800);
                mThumbnailIV.setAnimation(animation);
                mThumbnailIV.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Mirror of showThumbnail: fades out over 800 ms only when the thumbnail is currently
         * visible and the fragment is attached.
         */
        public void dismissThumbnail() {
            if (mThumbnailIV.getVisibility() != View.VISIBLE) {
                return;
            }
            if (isAdded()) {
                final Animation animation = AnimationUtils
                        .loadAnimation(requireContext(), android.R.anim.fade_out);
                animation.setDuration(800);
                mThumbnailIV.setAnimation(animation);
                mThumbnailIV.setVisibility(View.GONE);
            }
        }

        /**
         * Unchecked generic cast: the caller's declared type must match the view found for the id.
         */
        @SuppressWarnings("unchecked")
        protected <T extends View> T findViewById(int viewId) {
            return Views.findViewFrom(mContentView, viewId);
        }
    }

    /**
     * Portrait controls: back disconnects from the device, the album buttons and settings open
     * their screens, and orientation switches to landscape.
     */
    private final class ViewHolder extends AbsViewHolder {

        ViewHolder(View contentView) {
            super(contentView);
            findViewById(R.id.ib_back).setOnClickListener(this);
            findViewById(R.id.btn_photo_album).setOnClickListener(this);
            findViewById(R.id.btn_video_album).setOnClickListener(this);
            findViewById(R.id.btn_setting).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.ib_back:
                    disconnect();
                    break;
                case R.id.btn_photo_album:
                    startPhotoAlbumActivity();
                    break;
                case R.id.btn_video_album:
                    startVideoAlbumActivity();
                    break;
                case R.id.btn_setting:
                    startSettingActivity();
                    break;
                default:
                    break;
            }
        }

        @Override
        void onClickOrientation() {
            setOrientationToLandScape();
        }
    }

    /**
     * Landscape controls: both back and the orientation button request portrait, which makes this
     * instance leave on the next configuration change.
     */
    private final class LandscapeViewHolder extends AbsViewHolder {

        LandscapeViewHolder(View contentView) {
            super(contentView);
            findViewById(R.id.ib_back).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.ib_back:
                    setOrientationToPortrait();
                    break;
                default: break;
            }
        }

        @Override
        void onClickOrientation() {
            setOrientationToPortrait();
        }
    }
}
