/*
 * Shows a full-screen popup over an activity that fans eight share-target icons out from a sticker
 * or GIF preview and sends the preview image to the chosen app. The constructor turns the given
 * image into a content URI and inflates the layout. It randomizes which package each icon slot
 * represents, computes target points on growing circles around the preview, and animates each icon
 * from the preview centre to its point. Tapping an icon runs its shareVia method, which starts the
 * matching app or shows a toast, then updates the two recently-used package preferences that
 * decide which icons are drawn larger. The popup closes either right after a share or after the
 * fly-out animators, kept in each icon's tag, play backwards.
 */
package com.welvario.android.swyftapi.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.customviews.ArcTranslateAnimation;
import com.welvario.android.swyftapi.lazy.ImageLoader;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The popup shows itself from the constructor, so creating an instance is enough to display it.
 * The anchor view must already be laid out, because its width and height feed every position
 * computed here.
 */
public class CustomShareView extends PopupWindow implements SensorEventListener {

    /**
     * These package names serve as the share-target identifiers: they are shuffled, matched in
     * setListeners, stored in the recently-used preferences and compared with installed-app query
     * results.
     */
    private static final String twitterPkg = "com.twitter.android";
    private static final String messagePkg = "com.android.mms";
    private static final String facebookPkg = "com.facebook.katana";
    private static final String viberPkg = "com.viber.voip";
    private static final String wechatPkg = "com.tencent.mm";
    private static final String whatsappPkg = "com.whatsapp";
    private static final String kikPkg = "kik.android";
    private static final String fbMessengerPkg = "com.facebook.orca";
    ImageLoader imageLoader;
    private View mRootView;
    private Activity mContext;
    private RelativeLayout mainLayout;
    /**
     * The field names mark fixed layout slots, not apps. After shuffling, setListeners may give
     * fbImage the Viber icon and Viber click handler, for example.
     */
    private ImageView fbImage, twitterImage, slackImage, kikImage, whtsAppImage, weChatImage, viberImage, messageImage,
            moreImage, stickerImage, fbMessangerImage;
    private SimpleDraweeView gifImage;
    private Animation myFadeInAnimation;
    private int mDeviceKBHeight = 0;
    /**
     * Index 0 is read as the preview's left and index 1 as its top; both are used directly as
     * layout margins.
     */
    private int[] mStickerLocations;
    private int mXStickerCenter, mYStickerCenter;
    private boolean mFromSticker;
    private View customView;
    /**
     * Once shuffled in place, this array is parallel by index to arraySharingViews. Entry i names
     * the package whose icon and click handler go on arraySharingViews[i], and getImageViewId
     * relies on the same pairing.
     */
    private String[] arraySocialApps = new String[]{viberPkg, kikPkg, facebookPkg, fbMessengerPkg, messagePkg, twitterPkg, wechatPkg, whatsappPkg};
    private ImageView[] arraySharingViews;
    /**
     * It is registered for the accelerometer when the dismissal animation starts and unregistered
     * in dismiss.
     */
    private SensorManager sensorManager;
    private Uri[] uri = new Uri[1];
    /**
     * Starts as the caller's URI, but the constructor replaces it with a FileProvider content URI,
     * and shareViaFB may replace it again with a remote URL for GIF assets.
     */
    private Uri uriToSend;
    private Asset item;

    /**
     * Builds and shows the popup in one step, so the order inside matters. The shareable URI is
     * prepared first. Screen bounds are measured before initViewsWithAnimation uses them.
     * Recently-used sizing runs last, on the already shuffled slots.
     */
    public CustomShareView(View rootView, Activity context, Uri uri, Asset item, int[] stickerLocation,
                           boolean fromSticker, SensorManager sensorManager) {
        super(context);
        this.mContext = context;
        this.mRootView = rootView;
        this.uriToSend = uri;

        // Util.addwhiteToBg returns a file path, and FileProvider exposes that file as a content
        // URI under the authority made of the package name plus ".provider". That authority must
        // match a provider declared for the app, or getUriForFile throws IllegalArgumentException.
        String path = Util.addwhiteToBg(mContext, uriToSend);
        uriToSend = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(path));

        this.item = item;
        this.mStickerLocations = stickerLocation;
        this.mFromSticker = fromSticker;
        this.sensorManager = sensorManager;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Activity.LAYOUT_INFLATER_SERVICE);

        customView = inflater.inflate(R.layout.share_custom, null, false);

        imageLoader = new ImageLoader(context);

        // Set content view
        setContentView(customView);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein_scale);

        // These bounds must be set before initViewsWithAnimation calls getViewDestination. Icons
        // may land only below the top fifth of the screen and above the bottom. Example: a device
        // height of 1920 gives an upper bound of 1920 and a lower bound of 384.
        mPagerUpperBound = Util.getDeviceHeight(context);
        mPagerLowerBound = Util.getDeviceHeight(context) / 5;
        mDeviceWidth = Util.getDeviceWidth(context);

        // All positions and animations are computed here, so the anchor view's size and
        // mStickerLocations must be valid at construction time.
        initViewsWithAnimation();

        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Shown at once at the bottom of rootView's window; the MATCH_PARENT size set just before
        // makes it fill the screen.
        showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);

        // The back key plays the reverse fly-out before dismissing instead of closing at once.
        // Returning true consumes the event so nothing else handles it.
        customView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    sharePopupDismissAnimation();
                    return true;
                }
                return false;
            }
        });

        // Must come after initViewsWithAnimation, since getImageViewId reads the shuffled
        // arraySocialApps and the filled arraySharingViews.
        prepareRecentlyUsedIcon();

    }

    /**
     * Enlarges the icons for the two stored recently-used packages to recently_used_icon_size.
     * Each package is mapped through the shuffled arrays to the view that currently shows it, and
     * a missing or unknown package yields id 0 and is skipped. Only width and height change on the
     * existing layout params, so the margins and translation from the fly-out stay as they are.
     */
    private void prepareRecentlyUsedIcon() {
        String firstSharePackageName = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
        int firstRecentlyUsedImageViewId = getImageViewId(firstSharePackageName);
        int recentlyUsedIconSize = (int) mContext.getResources().getDimension(R.dimen.recently_used_icon_size);
        if (firstRecentlyUsedImageViewId != 0) {
            ImageView mostRecentlyImageView = (ImageView) customView.findViewById(firstRecentlyUsedImageViewId);
            mostRecentlyImageView.getLayoutParams().width = recentlyUsedIconSize;
            mostRecentlyImageView.getLayoutParams().height = recentlyUsedIconSize;
            mostRecentlyImageView.invalidate();
        }

        String secondSharePackageName = PreferenceUtil.get(mContext, "KEY_SECOND_RECENTLY_USED");
        int secondRecentlyUsedImageViewId = getImageViewId(secondSharePackageName);
        if (secondRecentlyUsedImageViewId != 0) {
            ImageView secondRecentlyImageView = (ImageView) customView.findViewById(secondRecentlyUsedImageViewId);
            secondRecentlyImageView.getLayoutParams().width = recentlyUsedIconSize;
            secondRecentlyImageView.getLayoutParams().height = recentlyUsedIconSize;
            secondRecentlyImageView.invalidate();
        }
    }

    public void setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
    }

    /**
     * Icon clicks call this directly and the dismissal animation calls it after a delay, so every
     * way out of the popup ends here. Unregistering here pairs with the accelerometer registration
     * in sharePopupDismissAnimation.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        sensorManager.unregisterListener(this);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Replays each icon's fly-out AnimatorSet, fetched from the view tag keyed by the view's id
     * where getTranslateAnimation stored it. ReverseInterpolator maps progress t to 1 - t, so each
     * icon travels from its ring point back to the preview centre. The set's interpolator replaces
     * the OvershootInterpolator on its child animators, so the return has no overshoot. The cast
     * needs getTranslateAnimation to have run for all eight views first.
     */
    public void sharePopupDismissAnimation() {

        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(
                        Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        AnimatorSet animFb = (AnimatorSet) fbImage.getTag(fbImage.getId());
        animFb.setInterpolator(new ReverseInterpolator());

        AnimatorSet animTwitter = (AnimatorSet) twitterImage.getTag(twitterImage.getId());
        animTwitter.setInterpolator(new ReverseInterpolator());

        AnimatorSet animKik = (AnimatorSet) kikImage.getTag(kikImage.getId());
        animKik.setInterpolator(new ReverseInterpolator());

        AnimatorSet animWhatsApp = (AnimatorSet) whtsAppImage.getTag(whtsAppImage.getId());
        animWhatsApp.setInterpolator(new ReverseInterpolator());

        AnimatorSet animWeChat = (AnimatorSet) weChatImage.getTag(weChatImage.getId());
        animWeChat.setInterpolator(new ReverseInterpolator());

        AnimatorSet animViber = (AnimatorSet) viberImage.getTag(viberImage.getId());
        animViber.setInterpolator(new ReverseInterpolator());

        AnimatorSet animMessage = (AnimatorSet) messageImage.getTag(messageImage.getId());
        animMessage.setInterpolator(new ReverseInterpolator());

        AnimatorSet animFbMessanger = (AnimatorSet) fbMessangerImage.getTag(fbMessangerImage.getId());
        animFbMessanger.setInterpolator(new ReverseInterpolator());

        animFb.start();
        animTwitter.start();
        animKik.start();
        animWhatsApp.start();
        animWeChat.start();
        animViber.start();
        animMessage.start();
        animFbMessanger.start();

        // 300 ms is longer than the 200 ms of the reversed animators, so the icons reach the
        // centre before the popup closes. The Handler posts to the looper of the thread that
        // created it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300);

    }

    /**
     * Only accelerometer events are passed on; other sensor types are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            getAccelerometer(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;
        // Movement
        float x = values[0];
        float y = values[1];
        float z = values[2];

        float accelationSquareRoot = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
        long actualTime = event.timestamp;
    }

    /**
     * Vertical limits for icon targets in pixels: the full device height and one fifth of it, both
     * set in the constructor.
     */
    private int mPagerUpperBound;
    private int mPagerLowerBound;
    /**
     * Initialize view with animation end listener
     */
    private void initViewsWithAnimation() {
        mainLayout = (RelativeLayout) customView.findViewById(R.id.shareCustom);
        fbImage = (ImageView) customView.findViewById(R.id.imagefb);
        twitterImage = (ImageView) customView.findViewById(R.id.imagetwitter);
        kikImage = (ImageView) customView.findViewById(R.id.imagekik);
        whtsAppImage = (ImageView) customView.findViewById(R.id.imageWhtsApp);
        weChatImage = (ImageView) customView.findViewById(R.id.imageWechat);
        viberImage = (ImageView) customView.findViewById(R.id.imageViber);
        messageImage = (ImageView) customView.findViewById(R.id.imagemessage);
        fbMessangerImage = (ImageView) customView.findViewById(R.id.fbMsg);
        moreImage = (ImageView) customView.findViewById(R.id.imageMore);

        // Matches the starting order of arraySocialApps. The shuffle below then reorders only the
        // package array, which makes the slot-to-package pairing random.
        arraySharingViews = new ImageView[]{viberImage, kikImage, fbImage, fbMessangerImage, messageImage, twitterImage, weChatImage, whtsAppImage};

        shuffleArray(arraySocialApps);

        setListeners(arraySharingViews, arraySocialApps);

        moreImage.setOnClickListener(listener);
        mainLayout.setOnClickListener(listener);

        // Centre of the preview, taking the anchor view's size as the preview size. Example:
        // location (100, 600) with a 200 x 160 anchor gives centre (200, 680).
        mXStickerCenter = mStickerLocations[0] + (mRootView.getWidth() / 2);
        mYStickerCenter = mStickerLocations[1] + (mRootView.getHeight() / 2);
        RelativeLayout.LayoutParams param = null;
        // Sticker mode uses the plain ImageView with FIT_XY; otherwise the drawee view with
        // FIT_CENTER shows the GIF. Only the chosen view is made visible, and its top-left margin
        // is set to mStickerLocations.
        if (mFromSticker) {
            stickerImage = (ImageView) customView.findViewById(R.id.imageSticker);
            stickerImage.setVisibility(View.VISIBLE);
            stickerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            stickerImage.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

            param = (RelativeLayout.LayoutParams) stickerImage.getLayoutParams();
            param.leftMargin = mStickerLocations[0];
            param.topMargin = mStickerLocations[1];
            stickerImage.setLayoutParams(param);
        } else {
            gifImage = (SimpleDraweeView) customView.findViewById(R.id.imageGif);
            gifImage.setVisibility(View.VISIBLE);
            gifImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            gifImage.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

            param = (RelativeLayout.LayoutParams) gifImage.getLayoutParams();
            param.leftMargin = mStickerLocations[0];
            param.topMargin = mStickerLocations[1];
            gifImage.setLayoutParams(param);
        }

        setPositionForViewMoreIcon();

        // Must follow the centre computation above, since the ring points are centred on
        // mXStickerCenter and mYStickerCenter.
        final ArrayList<Coordinate> mCordinatList = getViewDestination();


        final Handler handler = new Handler();

        // A sticker is first read as a bundled asset through AssetManager. If the open fails, ims
        // stays null, decodeStream returns null, and Glide loads the same path instead, showing
        // R.drawable.icon while loading and on error.
        if (mFromSticker) {
            String path = item.getAsset_path();
            InputStream ims = null;
            try {
                ims = mContext.getResources().getAssets().open(path, AssetManager.ACCESS_RANDOM);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                stickerImage.setImageBitmap(bitmap);
            } else {
                Glide.with(mContext)
                        .load(item.getAsset_path())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.icon)
                        .error(R.drawable.icon)
                        .centerCrop()
                        .into(stickerImage);
            }
        } else {
            // Non-sticker assets always go through Glide. DiskCacheStrategy.SOURCE caches the
            // original source data rather than transformed results.
            Glide.with(mContext)
                    .load(item.getAsset_path())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.icon)
                    .error(R.drawable.icon)
                    .centerCrop()
                    .into(gifImage);
        }


        // Every icon starts with its top-left margin at the preview centre. The translation
        // animators then move it by target minus centre, so this margin must be the animators'
        // zero point.
        fbImage.setLayoutParams(getParam(fbImage));
        twitterImage.setLayoutParams(getParam(twitterImage));
        kikImage.setLayoutParams(getParam(kikImage));
        whtsAppImage.setLayoutParams(getParam(whtsAppImage));
        viberImage.setLayoutParams(getParam(viberImage));
        messageImage.setLayoutParams(getParam(messageImage));
        fbMessangerImage.setLayoutParams(getParam(fbMessangerImage));
        weChatImage.setLayoutParams(getParam(weChatImage));

        // Needs at least eight coordinates; getViewDestination keeps widening its ring until it
        // holds exactly eight.
        getTranslateAnimation(mCordinatList.get(0).x, mCordinatList.get(0).y, fbImage);
        getTranslateAnimation(mCordinatList.get(1).x, mCordinatList.get(1).y, twitterImage);
        getTranslateAnimation(mCordinatList.get(2).x, mCordinatList.get(2).y, kikImage);
        getTranslateAnimation(mCordinatList.get(3).x, mCordinatList.get(3).y, whtsAppImage);
        getTranslateAnimation(mCordinatList.get(4).x, mCordinatList.get(4).y, viberImage);
        getTranslateAnimation(mCordinatList.get(5).x, mCordinatList.get(5).y, messageImage);
        getTranslateAnimation(mCordinatList.get(6).x, mCordinatList.get(6).y, fbMessangerImage);
        getTranslateAnimation(mCordinatList.get(7).x, mCordinatList.get(7).y, weChatImage);

    }

    /**
     * Changes the view's own LayoutParams instance and returns it, so the setLayoutParams call
     * that follows mainly asks for a new layout.
     */
    private RelativeLayout.LayoutParams getParam(ImageView imageView) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        param.leftMargin = mXStickerCenter;
        param.topMargin = mYStickerCenter;
        return param;
    }

    /**
     * Moves the view from the preview centre to (x, y) by translating it x - mXStickerCenter and y
     * - mYStickerCenter over 200 ms, on both axes together. Example: centre (200, 680) and target
     * (380, 680) give translationX from 0 to 180 and translationY from 0 to 0.
     * OvershootInterpolator with tension 1 lets the icon pass its target slightly and settle back.
     */
    private void getTranslateAnimation(final int x, final int y, final ImageView view) {

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "translationX", new float[]{0, x - mXStickerCenter});
        objectAnimatorX.setRepeatCount(0);
        objectAnimatorX.setDuration(200);
        objectAnimatorX.setInterpolator(new OvershootInterpolator(1));

        ObjectAnimator ofFloatY = ObjectAnimator.ofFloat(view, "translationY", new float[]{0, y - mYStickerCenter});
        ofFloatY.setRepeatCount(0);
        ofFloatY.setDuration(200);
        ofFloatY.setInterpolator(new OvershootInterpolator(1));

        AnimatorSet set = new AnimatorSet();
        set.play(objectAnimatorX).with(ofFloatY);
        set.start();
        // Stored under the view's id so sharePopupDismissAnimation can find and reverse this exact
        // set. The key for setTag(int, Object) must be a resource id, which R.id values are.
        view.setTag(view.getId(), set);
        // When the fly-out ends, the icon keeps its translation. A repeating ArcTranslateAnimation
        // is attached, with two arguments from rnd.nextInt(40), so each is 0 to 39, and it runs
        // forward and back every 3 seconds. Any exception in this step is swallowed, which leaves
        // the icon still at its target.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    view.clearAnimation();

                    Random rnd = new Random();
                    int[] cValue = new int[]{40, 30, 50, 60};

                    int value = rnd.nextInt(3);
                    rnd.nextInt(cValue[value]);

                    value = rnd.nextInt(3);
                    rnd.nextInt(cValue[value]);

                    AnimationSet set = new AnimationSet(true);
                    set.setRepeatCount(Animation.INFINITE);
                    // Each cycle plays back the way it came.
                    set.setRepeatMode(Animation.REVERSE);
                    set.setDuration(4000);

                    ArcTranslateAnimation a = new ArcTranslateAnimation(0, 0, 0, rnd.nextInt(40), 0, 0, 0, rnd.nextInt(40));
                    a.setDuration(3000);
                    a.setRepeatCount(Animation.INFINITE);
                    a.setRepeatMode(Animation.REVERSE);
                    view.setAnimation(a);
                } catch (Exception e) {

                }
            }
        });

    }

    private Animation getAnimation(int startOffset) {
        Animation a = AnimationUtils.loadAnimation(mContext, R.anim.translate);
        a.setStartOffset(startOffset);
        return a;
    }

    private int mDeviceWidth;

    /**
     * Collects eight on-screen points on circles around the preview centre. The first pass tries
     * 0, 60, 120 and so on up to 300 degrees. Each later pass adds share_icon_radius_offset to the
     * radius, halves the angle offset, starts at that offset and steps by twice it: 15, 45 ...
     * 345, then 7, 21 ... 357, then 3, 9 ..., then every odd degree from 1. Points failing
     * isPointInRange are skipped, and the outer loop exits only once the eighth point is added.
     */
    private ArrayList<Coordinate> getViewDestination() {

        int initialAngle = 0;
        int offsetAngle = 30;
        int sizeOfRecentlyUsedIcon = (int) mContext.getResources().getDimension(R.dimen.recently_used_icon_size);
        int normalIconSize = (int) mContext.getResources().getDimension(R.dimen.normal_icon_size);
        int shareIconRadiusOffset = (int) mContext.getResources().getDimension(R.dimen.share_icon_radius_offset);

        // Example: a 200 px wide anchor, 48 px normal icons and 64 px large icons give 100 + 24 +
        // 64 = 188 px.
        int radius = (mRootView.getWidth() / 2) + (normalIconSize) / 2 + sizeOfRecentlyUsedIcon;
        boolean isAssertionReached = false;

        int tempAngle;

        ArrayList<Coordinate> mCordinatList = new ArrayList<>();

        tempAngle = initialAngle;
        while (true) {
            // A pass runs while fewer than arraySocialApps.length points are found or the radius
            // is still below the device width. Because the inner break fires at the eighth point,
            // passes go on until eight points exist.
            if (mCordinatList.size() < arraySocialApps.length || radius < Util.getDeviceWidth(mContext)) {

                while (tempAngle < 360) {
                    // Screen y grows downward, so angles from 0 to 180 degrees lie below the
                    // centre. Example: centre (200, 680), radius 188 and angle 60 give x = 200 +
                    // 94 = 294 and y = 680 + 162.8, cut to 842.
                    int x = (int) (mXStickerCenter + (radius * Math.cos(Math.toRadians(tempAngle))));
                    int y = (int) (mYStickerCenter + (radius * Math.sin(Math.toRadians(tempAngle))));
                    // Each point becomes an icon's top-left corner after translation, so room for
                    // one large icon is kept at the right and bottom edges.
                    if (isPointInRange(x, y, sizeOfRecentlyUsedIcon)) {
                        mCordinatList.add(new Coordinate(x, y));
                        // Eight is the length of arraySocialApps, the number of icon slots filled
                        // in initViewsWithAnimation.
                        if (mCordinatList.size() == 8) {
                            isAssertionReached = true;
                            break;
                        }
                    }
                    tempAngle += 2 * offsetAngle;
                }

                // Stop once all eight positions are found
                if (isAssertionReached) {
                    break;
                }
            } else
                break;
            // Each new pass moves outward, so points found later sit farther from the preview.
            radius += shareIconRadiusOffset;
            // Integer halving: 30 becomes 15, then 7, then 3, then 1, where it stays so the angle
            // still advances.
            offsetAngle = Math.max(1, offsetAngle / 2);
            // Starting at the new offset puts this pass's angles between the angles of the
            // previous pass.
            tempAngle = initialAngle + offsetAngle;
        }

        return mCordinatList;
    }

    /**
     * True when x is strictly between 0 and the device width minus the icon size, and y is
     * strictly between one fifth of the device height and the height minus the icon size. Example
     * with width 1080, height 1920 and a 64 px icon: x from 1 to 1015 and y from 385 to 1855.
     */
    private boolean isPointInRange(int x, int y, int sizeOfRecentlyUsedIcon) {
        return x > 0
                && x < mDeviceWidth - sizeOfRecentlyUsedIcon && y < mPagerUpperBound - sizeOfRecentlyUsedIcon && y > mPagerLowerBound;
    }

    /**
     * Pixel position for an icon's top-left margin, produced by getViewDestination and read by
     * initViewsWithAnimation.
     */
    private class Coordinate {
        int x;
        int y;

        public Coordinate(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Shrinks the icon that shows the stored second package back to normal_icon_size before the
     * preferences shift and that package loses its place. A missing or unknown package gives id 0
     * and nothing changes.
     */
    private void resetSecondRecentlyUsedIcon() {
        String secondSharePackageName = PreferenceUtil.get(mContext, "KEY_SECOND_RECENTLY_USED");
        int secondRecentlyUsedImageViewId = getImageViewId(secondSharePackageName);
        int normalIconSize = (int) mContext.getResources().getDimension(R.dimen.normal_icon_size);
        if (secondRecentlyUsedImageViewId != 0) {
            ImageView secondRecentlyImageView = (ImageView) customView.findViewById(secondRecentlyUsedImageViewId);
            secondRecentlyImageView.getLayoutParams().width = normalIconSize;
            secondRecentlyImageView.getLayoutParams().height = normalIconSize;
            secondRecentlyImageView.invalidate();
        }
    }

    /**
     * Searches the shuffled package array in order and returns the id of the view at the same
     * index. It returns 0 when packageName is null or not one of the eight packages; calling
     * equals on the array entry keeps a null argument from throwing.
     */
    private int getImageViewId(String packageName) {
        int ImageViewId = 0;
        for (int i = 0; i < arraySocialApps.length; i++) {
            if (arraySocialApps[i].equals(packageName)) {
                ImageViewId = arraySharingViews[i].getId();
                break;
            }
        }
        return ImageViewId;
    }

    /**
     * Gives each slot i the small icon and click handler for arraySocialApps[i]. Each handler
     * shares first and then dismisses the popup at once, without the reverse animation.
     */
    private void setListeners(ImageView[] arraySharingViews, String[] arraySocialApps) {
        for (int i = 0; i < arraySocialApps.length; i++) {
            if (arraySocialApps[i].equals(viberPkg)) {
                arraySharingViews[i].setImageResource(R.drawable.viber_small);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaViber();
                        dismiss();
                    }
                });
            } else if (arraySocialApps[i].equals(kikPkg)) {
                arraySharingViews[i].setImageResource(R.drawable.kik_small);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaKik();
                        dismiss();
                    }
                });
            } else if (arraySocialApps[i].equals(facebookPkg)) {
                arraySharingViews[i].setImageResource(R.drawable.facebook_small);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaFB();
                        dismiss();
                    }
                });
            } else if (arraySocialApps[i].equals(fbMessengerPkg)) {
                arraySharingViews[i].setImageResource(R.drawable.fbmessanger_small);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaFbMessenger();
                        dismiss();
                    }
                });
            } else if (arraySocialApps[i].equals(messagePkg)) {
                arraySharingViews[i].setImageResource(R.drawable.message_small);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaMessage();
                        dismiss();
                    }
                });
            } else if (arraySocialApps[i].equals(twitterPkg)) {
                arraySharingViews[i].setImageResource(R.drawable.twitter_small);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaTwitter();
                        dismiss();
                    }
                });
            } else if (arraySocialApps[i].equals(wechatPkg)) {
                arraySharingViews[i].setImageResource(R.drawable.wechat_small);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaWechat();
                        dismiss();
                    }
                });
            } else if (arraySocialApps[i].equals(whatsappPkg)) {
                arraySharingViews[i].setImageResource(R.drawable.whtsapp_small);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaWhatsApp();
                        dismiss();
                    }
                });
            } else if (arraySocialApps[i].equals("more")) {

                arraySharingViews[i].setImageResource(R.drawable.more);
                arraySharingViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareViaMore();
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * In-place Fisher–Yates shuffle: for i from the last index down to 1, it swaps entry i with a
     * random index from 0 to i, so every order of the entries is equally likely. Example with [a,
     * b, c]: i = 2 picks index 0, giving [c, b, a], then i = 1 picks 1 and leaves it as is.
     */
    private void shuffleArray(String[] ar) {
        Random rnd = ThreadLocalRandom.current();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * Sends uriToSend as image/png to Viber only. On a match the intent is pinned with setPackage,
     * so no chooser appears, and started with FLAG_ACTIVITY_NEW_TASK; without one a toast is
     * shown. The other per-app shareVia methods follow the same pattern.
     */
    private void shareViaViber() {
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/png");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        share.setAction(Intent.ACTION_SEND);
        boolean isAppFound = false;
        // The query runs before setPackage, so it lists every app that accepts the image. The loop
        // stops at the first activity from the target package.
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);
        String clickedPackageName = "";
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.viber.voip")) {
                    clickedPackageName = "com.viber.voip";
                    share.setPackage("com.viber.voip");
                    mContext.startActivity(share);
                    isAppFound = true;
                    break;
                }
            }

        }

        if (!isAppFound) {
            Toast.makeText(mContext, "Not Installed on your device, Please install from playstore!!", Toast.LENGTH_SHORT).show();
        }

        // Moves a target that was actually launched to the front of the two-entry recently-used
        // list. Example: first is WhatsApp and second is Kik, then a share to Viber shrinks Kik's
        // icon, makes WhatsApp second and Viber first, and prepareRecentlyUsedIcon enlarges Viber
        // and WhatsApp. Sharing to the app already in first place changes nothing, and a failed
        // lookup leaves clickedPackageName empty and skips the update.
        String mostRecentlyUsedApp = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
        if (!TextUtils.isEmpty(clickedPackageName) && !clickedPackageName.equals(mostRecentlyUsedApp)) {

            // Here we swap recently used icon
            resetSecondRecentlyUsedIcon();

            // The old second package was shrunk just above, so the old first can now become second
            // before the clicked package is stored as first.
            PreferenceUtil.set(mContext, "KEY_SECOND_RECENTLY_USED", mostRecentlyUsedApp);
            PreferenceUtil.set(mContext, "KEY_FIRST_RECENTLY_USED", clickedPackageName);

            prepareRecentlyUsedIcon();
        }

    }

    /**
     * Same lookup, pinned launch, toast fallback and recently-used update as shareViaViber, for
     * the WeChat package. Here the ACTION_SEND action comes only from the Intent constructor.
     */
    private void shareViaWechat() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");

        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        String clickedPackageName = "";
        boolean isAppFound = false;
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, wechatPkg)) {
                clickedPackageName = wechatPkg;
                share.setPackage(wechatPkg);
                mContext.startActivity(share);
                isAppFound = true;
                break;
            }
        }
        if (!isAppFound) {
            Toast.makeText(mContext, "Not Installed on your device, Please install from playstore!!", Toast.LENGTH_SHORT).show();
        }

        String mostRecentlyUsedApp = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
        if (!TextUtils.isEmpty(clickedPackageName) && !clickedPackageName.equals(mostRecentlyUsedApp)) {

            // Here we swap recently used icon
            resetSecondRecentlyUsedIcon();

            PreferenceUtil.set(mContext, "KEY_SECOND_RECENTLY_USED", mostRecentlyUsedApp);
            PreferenceUtil.set(mContext, "KEY_FIRST_RECENTLY_USED", clickedPackageName);

            prepareRecentlyUsedIcon();
        }
    }

    /**
     * Shares through the Facebook SDK's ShareDialog instead of starting the app directly; the
     * installed-app query only confirms the Facebook package can receive the intent. For a GIF,
     * the remote asset URL with "original" replaced by the image_alt_size string becomes uriToSend
     * and is shared as a link. Otherwise uriToSend is shared as a photo through setImageUrl.
     */
    private void shareViaFB() {
        // Setup share intent
        Intent share = new Intent(Intent.ACTION_SEND);

        if (uriToSend.getPath().toString().endsWith(".gif")) {
            String assetUrl = item.getAssetUrl();
            String size = mContext.getString(R.string.image_alt_size);
            uriToSend = Uri.parse(assetUrl.replace("original", size));
            // For a GIF the intent type becomes text/plain, so the installed-app query matches
            // apps that accept plain text.
            share.setType("text/plain");
        } else {
            share.setType("image/png");
        }
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        share.setAction(Intent.ACTION_SEND);
        String clickedPackageName = null;
        boolean isAppFound = false;
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            // There is no break here: the whole list is scanned, and any Facebook entry sets the
            // flag.
            for (ResolveInfo resolveInfo : resInfo) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.facebook.katana")) {
                    clickedPackageName = "com.facebook.katana";

                    isAppFound = true;
                }
            }

        }
        if (!isAppFound) {
            Toast.makeText(mContext, "Not Installed on your device, Please install from playstore!!", Toast.LENGTH_SHORT).show();
        } else {
            // The Handler binds to the looper of the thread running this method, the UI thread
            // when called from a click. The dialog is therefore built and shown there, and the
            // worker thread only posts that work.
            final Handler handler = new Handler();
            final Thread thread = new Thread(new Runnable() {
                Bitmap bitmap = null;
                Uri uri = null;
                String path = null;

                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {


                            if (uriToSend.getPath().toString().endsWith(".gif")) {
                                ShareLinkContent photo = new ShareLinkContent.Builder()
                                        .setContentUrl(uriToSend)
                                        .build();
                                ShareDialog shareDialog = new ShareDialog(mContext);
                                shareDialog.show(photo, ShareDialog.Mode.AUTOMATIC);

                            } else {

                                // For image
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setImageUrl(uriToSend)
                                        .build();

                                SharePhotoContent content = new SharePhotoContent.Builder()
                                        .addPhoto(photo)
                                        .build();

                                ShareDialog shareDialog = new ShareDialog(mContext);
                                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                            }
                        }
                    });

                }
            });
            thread.start();

            // The recently-used update runs right after the thread starts and does not wait for
            // the dialog.
            String mostRecentlyUsedApp = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
            if (!TextUtils.isEmpty(clickedPackageName) && !clickedPackageName.equals(mostRecentlyUsedApp)) {

                // Here we swap recently used icon
                resetSecondRecentlyUsedIcon();

                PreferenceUtil.set(mContext, "KEY_SECOND_RECENTLY_USED", mostRecentlyUsedApp);
                PreferenceUtil.set(mContext, "KEY_FIRST_RECENTLY_USED", clickedPackageName);

                prepareRecentlyUsedIcon();
            }

        }


    }

    /**
     * Same pattern as shareViaViber, for the Facebook Messenger package: the query lists apps, the
     * intent is pinned and started on a match, otherwise a toast is shown, and a successful launch
     * updates the recently-used icons.
     */
    private void shareViaFbMessenger() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        share.setAction(Intent.ACTION_SEND);
        String clickedPackageName = "";
        boolean isAppFound = false;
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.facebook.orca")) {
                    clickedPackageName = "com.facebook.orca";
                    share.setPackage("com.facebook.orca");
                    mContext.startActivity(share);
                    isAppFound = true;
                    break;
                }
            }

        }

        if (!isAppFound) {
            Toast.makeText(mContext, "Not Installed on your device, Please install from playstore!!", Toast.LENGTH_SHORT).show();
        }

        String mostRecentlyUsedApp = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
        if (!TextUtils.isEmpty(clickedPackageName) && !clickedPackageName.equals(mostRecentlyUsedApp)) {

            // Here we swap recently used icon
            resetSecondRecentlyUsedIcon();

            PreferenceUtil.set(mContext, "KEY_SECOND_RECENTLY_USED", mostRecentlyUsedApp);
            PreferenceUtil.set(mContext, "KEY_FIRST_RECENTLY_USED", clickedPackageName);

            prepareRecentlyUsedIcon();
        }
    }

    /**
     * Same pattern as shareViaViber, for the Twitter package, including the recently-used update
     * after a launch.
     */
    private void shareViaTwitter() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");

        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        share.setAction(Intent.ACTION_SEND);
        String clickedPackageName = "";
        boolean isAppFound = false;
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.twitter.android")) {
                    clickedPackageName = "com.twitter.android";
                    share.setPackage("com.twitter.android");
                    mContext.startActivity(share);
                    isAppFound = true;
                    break;
                }
            }

        }
        if (!isAppFound) {
            Toast.makeText(mContext, "Not Installed on your device, Please install from playstore!!", Toast.LENGTH_SHORT).show();
        }


        String mostRecentlyUsedApp = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
        if (!TextUtils.isEmpty(clickedPackageName) && !clickedPackageName.equals(mostRecentlyUsedApp)) {

            // Here we swap recently used icon
            resetSecondRecentlyUsedIcon();

            PreferenceUtil.set(mContext, "KEY_SECOND_RECENTLY_USED", mostRecentlyUsedApp);
            PreferenceUtil.set(mContext, "KEY_FIRST_RECENTLY_USED", clickedPackageName);

            prepareRecentlyUsedIcon();
        }
    }

    /**
     * Same pattern as shareViaViber, for the Kik package; the toast appears only when no activity
     * from that package accepts the image.
     */
    private void shareViaKik() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");

        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        share.setAction(Intent.ACTION_SEND);
        String clickedPackageName = "";
        boolean isAppFound = false;
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, "kik.android")) {
                    clickedPackageName = "kik.android";
                    share.setPackage("kik.android");
                    mContext.startActivity(share);
                    isAppFound = true;
                    break;
                }
            }

        }
        if (!isAppFound) {
            Toast.makeText(mContext, "Not Installed on your device, Please install from playstore!!", Toast.LENGTH_SHORT).show();
        }


        String mostRecentlyUsedApp = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
        if (!TextUtils.isEmpty(clickedPackageName) && !clickedPackageName.equals(mostRecentlyUsedApp)) {

            // Here we swap recently used icon
            resetSecondRecentlyUsedIcon();

            PreferenceUtil.set(mContext, "KEY_SECOND_RECENTLY_USED", mostRecentlyUsedApp);
            PreferenceUtil.set(mContext, "KEY_FIRST_RECENTLY_USED", clickedPackageName);

            prepareRecentlyUsedIcon();
        }
    }

    /**
     * Same pattern as shareViaViber, for the WhatsApp package, with the same recently-used swap
     * after a successful launch.
     */
    private void shareViaWhatsApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");

        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        share.setAction(Intent.ACTION_SEND);

        String clickedPackageName = "";
        boolean isAppFound = false;
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.whatsapp")) {
                    clickedPackageName = "com.whatsapp";
                    share.setPackage("com.whatsapp");
                    mContext.startActivity(share);
                    isAppFound = true;
                    break;
                }
            }
        }
        if (!isAppFound) {
            Toast.makeText(mContext, "Not Installed on your device, Please install from playstore!!", Toast.LENGTH_SHORT).show();
        }


        String mostRecentlyUsedApp = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
        if (!TextUtils.isEmpty(clickedPackageName) && !clickedPackageName.equals(mostRecentlyUsedApp)) {

            // Here we swap recently used icon
            resetSecondRecentlyUsedIcon();

            PreferenceUtil.set(mContext, "KEY_SECOND_RECENTLY_USED", mostRecentlyUsedApp);
            PreferenceUtil.set(mContext, "KEY_FIRST_RECENTLY_USED", clickedPackageName);

            prepareRecentlyUsedIcon();
        }
    }

    /**
     * Same pattern as shareViaViber, for the com.android.mms messaging package; if that package
     * does not list an ACTION_SEND activity for image/png, the toast is shown.
     */
    private void shareViaMessage() {
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/png");

        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        share.setAction(Intent.ACTION_SEND);
        String clickedPackageName = "";
        boolean isAppFound = false;
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.android.mms")) {
                    clickedPackageName = "com.android.mms";
                    share.setPackage("com.android.mms");
                    mContext.startActivity(share);
                    isAppFound = true;
                    break;
                }
            }
        }
        if (!isAppFound) {
            Toast.makeText(mContext, "Not Installed on your device, Please install from playstore!!", Toast.LENGTH_SHORT).show();
        }

        String mostRecentlyUsedApp = PreferenceUtil.get(mContext, "KEY_FIRST_RECENTLY_USED");
        if (!TextUtils.isEmpty(clickedPackageName) && !clickedPackageName.equals(mostRecentlyUsedApp)) {

            // Here we swap recently used icon
            resetSecondRecentlyUsedIcon();

            PreferenceUtil.set(mContext, "KEY_SECOND_RECENTLY_USED", mostRecentlyUsedApp);
            PreferenceUtil.set(mContext, "KEY_FIRST_RECENTLY_USED", clickedPackageName);

            prepareRecentlyUsedIcon();
        }
    }

    /**
     * Opens the system chooser for any app that accepts the PNG, and leaves the recently-used
     * preferences unchanged. MATCH_DEFAULT_ONLY limits the check to activities that handle
     * CATEGORY_DEFAULT, and when none exist a toast is shown instead.
     */
    private void shareViaMore() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/png");

        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uriToSend);
        share.setAction(Intent.ACTION_SEND);
        PackageManager packageManager = mContext.getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() > 0) {
            Intent intent = Intent.createChooser(share, "Share");
            // setFlags replaces the chooser intent's flags with NEW_TASK; the wrapped share intent
            // keeps its own flags.
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            // show toast
            Toast.makeText(mContext, "Oops something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Places the more icon next to the preview: on its left when the preview's left edge is past
     * 100 px, otherwise on its right, and centred on share_gif_icon_height vertically. Stickers
     * overlap by the padding gap and shift 5 px right; GIF previews sit flush and shift 5 px left.
     * Example: a sticker at x = 300 with a 48 px icon and 8 px gap gives 300 - 40 + 5 = 265, and a
     * GIF at x = 50 with a 200 px anchor gives 50 + 200 - 5 = 245.
     */
    private void setPositionForViewMoreIcon() {

        int normalIconSize = (int) mContext.getResources().getDimension(R.dimen.normal_icon_size);
        int stickerIconHeight = (int) mContext.getResources().getDimension(R.dimen.share_gif_icon_height);

        int gap = (int) mContext.getResources().getDimension(R.dimen.sticker_padding_in_image_view);
        int negativeOffset = normalIconSize - gap;
        int moreX = mStickerLocations[0];

        if (mFromSticker) {
            if (mStickerLocations[0] > 100) {
                moreX = mStickerLocations[0] - negativeOffset;
            } else {
                moreX = mStickerLocations[0] + (mRootView.getWidth() - gap);
            }

            moreX = moreX + 5;
        } else {
            if (mStickerLocations[0] > 100) {
                moreX = mStickerLocations[0] - normalIconSize;
            } else {
                moreX = mStickerLocations[0] + mRootView.getWidth();
            }
            moreX = moreX - 5;
        }
        // Example: top 500, preview height 120 and icon 48 give 500 + 36 = 536.
        int moreY = mStickerLocations[1] + ((stickerIconHeight - normalIconSize) / 2);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) moreImage.getLayoutParams();
        param.leftMargin = moreX;
        param.topMargin = moreY;
        moreImage.setLayoutParams(param);
    }

    /**
     * Shared by the backdrop layout and the more icon, which are told apart by view id. The share
     * intent is built on every click but used only for the more icon, while a backdrop tap plays
     * the reverse animation and then dismisses. FLAG_GRANT_READ_URI_PERMISSION lets the receiving
     * app read the FileProvider content URI.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<ResolveInfo> resList;
            int id = v.getId();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.setType("image/png");

            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, uriToSend);
            share.setAction(Intent.ACTION_SEND);
            switch (id) {
                case R.id.shareCustom:

                    sharePopupDismissAnimation();
                    break;
                case R.id.imageMore:
                    resList = (mContext.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY));
                    if (resList.size() > 0) {
                        Intent intent = Intent.createChooser(share, "Share");
                        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        // show toast
                        Toast.makeText(mContext, "Oops something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };

    /**
     * Maps progress t in [0, 1] to |t - 1|, which is 1 - t, so an animator runs from its end value
     * back to its start. Example: t = 0.25 returns 0.75, and t = 1 returns 0.
     */
    public class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            return Math.abs(input - 1f);
        }
    }

}
