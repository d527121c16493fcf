/*
 * Runs the main photo editing screen. It decodes the image file named by the launching intent's
 * data and shows it in a FilterImageView, then lets the user layer a replaceable background,
 * colour adjustments, filters, a horizontal flip, freehand brush strokes, magic-brush stamps, a
 * vignette, and image or text stickers over it. Only one tool panel sits in the bottom bar at a
 * time: each toolbar click hides the other panels and usually flattens the current look of
 * mainImageContainer into currentBitmap before switching. Pixel adjustments are always recomputed
 * from originalBitmap into filteredBitmap. Backgrounds, stickers and text come back from other
 * activities through SharedData, keyed by onActivityResult request codes 1 to 6. Saving renders
 * captureLayout's drawing cache to a timestamped PNG on a background task and then opens
 * ShareActivity.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorrilio.software.photoeditor.djphotoeditor.sticker.StickerView;
import com.lorrilio.software.photoeditor.djphotoeditor.util.HorizontalListView;
import com.lorrilio.software.photoeditor.djphotoeditor.util.Vignette;
import com.lifetechno.pubgbackgraoundchange.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import unnamed.FilterRenderer;
import unnamed.BackgroundAdapter;
import unnamed.BrushColorAdapter;
import unnamed.BrushSizeAdapter;
import unnamed.BrushStyleAdapter;
import unnamed.EraserSizeAdapter;
import unnamed.FilterAdapter;
import unnamed.MagicAdapter;
import unnamed.StickerAdapter;
import unnamed.BlurFilter;
import unnamed.RgbColor;
import unnamed.FilterImageView;
import unnamed.ImageSticker;
import unnamed.BaseSticker;
import unnamed.LabelSticker;
import unnamed.SharedData;
import unnamed.AssetData;
import unnamed.MagicBrushView;
import unnamed.BrushDrawView;
import unnamed.AdPolicy;

public class EditImageActivity extends AppCompatActivity implements ColorPickerDialogListener,
        BackgroundAdapter.OnBackgroundClickListener, FilterAdapter.OnFilterClickListener,
        MagicAdapter.OnMagicClickListener, StickerAdapter.OnStickerClickListener {

    /**
     * Static fields, so these bitmaps are shared by every instance of the activity. currentBitmap
     * holds the latest flattened snapshot of mainImageContainer. The four magic icons are decoded,
     * scaled and rotated again by loadMagicImages each time a magic type is loaded.
     */
    public static Bitmap currentBitmap, magicIconLarge, magicIconSmall, magicIconMedium, magicIconXSmall;
    SeekBar blurSeekBar, brightnessSeekBar, contrastSeekBar, saturationSeekBar, temperatureSeekBar;
    TextView styleText, colorText, sizeText, eraserText, clearText;
    HorizontalListView styleListView, colorListView, sizeListView, eraserListView;
    SeekBar vignetteIntensitySeekBar, vignetteFeatherSeekBar;
    ArrayList<Integer> brushStyleIds, brushColorIds, brushSizeIds;
    BrushStyleAdapter brushStyleAdapter;
    BrushColorAdapter brushColorAdapter;
    BrushSizeAdapter brushSizeAdapter;
    EraserSizeAdapter eraserSizeAdapter;
    /**
     * Drawing surface for freehand strokes. It is created in initViews but only attached to
     * mainImageContainer while the brush tool is open; every other tool detaches it again after
     * flattening.
     */
    BrushDrawView brushDrawView;
    FilterImageView filterView;
    Vignette vignetteView;
    /**
     * Scratch file shared by the camera and gallery flows. The camera writes its capture into it,
     * a gallery pick is copied into it, and openImageCutter hands its path to ImageCutActivity.
     */
    File tempPhotoFile;
    /**
     * originalBitmap is the unadjusted source that every filter and slider starts from.
     * filteredBitmap is the last result pushed to filterView. Only the flip button rewrites
     * originalBitmap, so a flip survives later adjustments.
     */
    Bitmap originalBitmap, filteredBitmap;
    StickerView stickerView;
    FrameLayout mainImageContainer;
    /**
     * currentMagicType remembers the last magic type loaded, so that case 0 of onMagicClick can
     * reload the same icons; it stays 0 until a type is chosen. randomSeed is drawn again on
     * every magic click.
     */
    int currentMagicType, randomSeed;
    /**
     * magicBitmap is the flattened snapshot of the magic-brush container taken when a new magic
     * type is chosen. rotatedSmallIcon holds the rotated copy of magicIconSmall; loadMagicImages
     * leaves magicIconSmall itself scaled but unrotated.
     */
    Bitmap magicBitmap, rotatedSmallIcon;
    ImageView magicImageView, brushImageView;
    FrameLayout magicBrushContainer;
    MagicBrushView magicView;
    ImageView backgroundImage;
    /**
     * A 4x5 ColorMatrix in row-major order that starts as identity. Index 0, 6 and 12 scale red,
     * green and blue; index 4, 9 and 14 add a red, green and blue offset. adjustBrightness,
     * adjustContrast and adjustTemperature all write into this one array, so a value set by one
     * slider stays in place when the next slider builds its filter.
     */
    float[] colorMatrixValues;
    ScrollView mainScroll;
    LinearLayout sliderPanel, adjustPanel, closePanel, hdrPanel, brushPanel, vignettePanel;
    RelativeLayout bottomPanel, imageContainer, captureLayout;
    RecyclerView backgroundRecycler, stickerRecycler, filterRecycler, magicRecycler;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    TextView seekLabel;
    Activity activity = EditImageActivity.this;
    /**
     * The bitmap currently used as the background, or null when the background is a solid colour
     * or none. The blur slider tests it for null before blurring, so clearing it is what makes
     * blurring stop.
     */
    Bitmap selectedBackground = null;
    BackgroundAdapter backgroundAdapter;
    FilterAdapter filterAdapter;
    StickerAdapter stickerAdapter;
    MagicAdapter magicAdapter;
    /**
     * Collects randomSeed each time magic type 1, 2 or 4 to 8 is chosen. Type 3 and type 0 do not
     * add to it.
     */
    ArrayList<Integer> magicHistory;
    /**
     * The rotation used to build the magic icons. It is never reset in this class, so every
     * postRotate adds to all earlier ones and each load starts from the angle the previous load
     * left behind.
     */
    Matrix transformMatrix;
    Random random;
    /**
     * Candidate angles in degrees for the magic icons. randomInt(0, 12) only ever picks index 0 to
     * 12, so the last two entries are never chosen.
     */
    Integer[] rotationAngles;
    /**
     * Used both as an index into rotationAngles and, in onMagicClick and at the end of
     * loadMagicImages, directly as a number of degrees. For example, index 4 picks 150 degrees and
     * also adds a further 4 degrees.
     */
    int rotationIndex;

    {
        // Instance initializer. It runs before onCreate, so the matrix array, history list and
        // rotation state all exist before any listener can fire.
        colorMatrixValues = new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
        magicHistory = new ArrayList<>();
        transformMatrix = new Matrix();
        random = new Random();
        rotationIndex = 0;
        rotationAngles = new Integer[]{0, 30, 60, 90, 150, 180, 210, 240, 270, 300, 330, 360, 150, 180, 200};
    }

    /**
     * Builds the full-screen layout, starts both ads, then wires every view. initViews must run
     * after setContentView because it looks up every control by id.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts requestWindowFeature before setContentView. Moving the content call
        // above it would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_image);
        setupBannerAd();
        loadInterstitialAd();
        initViews();
    }

    /**
     * Finds every view, fills the brush adapters, loads the default background and the editable
     * photo, and attaches all listeners. It runs once from onCreate, and each listener then works
     * on the fields set here.
     */
    private void initViews() {
        // Appends 37 presets to the static SharedData.temperatureColors list. Each new instance of
        // the activity appends another 37, and adjustTemperature reads by index, so indexes 0 to
        // 36 always hold the first copy.
        loadTemperaturePresets();
        // Keeps the scratch photo on external storage when it is mounted and falls back to
        // app-private storage otherwise. openCamera has the camera write into this file.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
        vignetteView = findViewById(R.id.iv_ImageView_Vignette);
        vignetteView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        vignetteView.setPaintAlpha(255.0f);
        vignetteIntensitySeekBar = findViewById(R.id.seekBar_Vignette1);
        vignetteFeatherSeekBar = findViewById(R.id.seekBar_Vignette2);
        magicBrushContainer = findViewById(R.id.fl_Magic_Brush_Container);
        brushImageView = findViewById(R.id.brush_image);
        magicImageView = findViewById(R.id.magic_image);
        seekLabel = findViewById(R.id.textSeek);
        mainScroll = findViewById(R.id.lay1);
        sliderPanel = findViewById(R.id.lay2);
        adjustPanel = findViewById(R.id.lay3);
        closePanel = findViewById(R.id.layClose);
        hdrPanel = findViewById(R.id.layHDR);
        vignettePanel = findViewById(R.id.ll_Vignette_Panel);
        brushPanel = findViewById(R.id.layBrushDraw);
        bottomPanel = findViewById(R.id.bottomLay);
        imageContainer = findViewById(R.id.relImage);
        captureLayout = findViewById(R.id.layCapture);
        backgroundImage = findViewById(R.id.imgBg);
        backgroundRecycler = findViewById(R.id.recyclerViewBG);
        stickerRecycler = findViewById(R.id.recyclerviewSticker);
        filterRecycler = findViewById(R.id.recyclerViewFilter);
        magicRecycler = findViewById(R.id.recyclerViewMagic);
        blurSeekBar = findViewById(R.id.seekBlur);
        mainImageContainer = findViewById(R.id.fl_Main_Image_Containrs2);
        brightnessSeekBar = findViewById(R.id.seek_Bright);
        contrastSeekBar = findViewById(R.id.seek_Contrast);
        saturationSeekBar = findViewById(R.id.seek_Saturation);
        temperatureSeekBar = findViewById(R.id.seek_Temprature);
        styleText = findViewById(R.id.tv_B_Style);
        colorText = findViewById(R.id.tv_B_Color);
        sizeText = findViewById(R.id.tv_B_Size);
        eraserText = findViewById(R.id.tv_B_Eraser);
        clearText = findViewById(R.id.tv_B_Clear);
        styleListView = findViewById(R.id.ll_B_Style_Panel);
        colorListView = findViewById(R.id.ll_B_Coler_Panel);
        sizeListView = findViewById(R.id.ll_B_Size_Panel);
        eraserListView = findViewById(R.id.ll_B_Eraser_Panel);
        // Starting tab state for the brush panel: the Style list is visible and highlighted, and
        // the others are hidden and white. This is the same state the Style tab click restores.
        styleListView.setVisibility(View.VISIBLE);
        colorListView.setVisibility(View.GONE);
        sizeListView.setVisibility(View.GONE);
        eraserListView.setVisibility(View.GONE);
        styleText.setTextColor(getResources().getColor(R.color.colorAccent));
        colorText.setTextColor(Color.WHITE);
        sizeText.setTextColor(Color.WHITE);
        eraserText.setTextColor(Color.WHITE);
        // The four setup calls fill their id lists and bind adapters to the list views found
        // above. They depend on styleListView, colorListView, sizeListView and eraserListView
        // already being looked up.
        setupBrushStyles();
        setupBrushColors();
        setupBrushSizes();
        setupEraserSizes();
        brushDrawView = new BrushDrawView(this);
        // The default background is the seventh bitmap (index 6) in the "Background" asset set, so
        // that set must hold at least seven images.
        selectedBackground = AssetData.loadBitmaps(this, "Background", "bg").get(6);
        BitmapDrawable ob = new BitmapDrawable(getResources(), selectedBackground);
        backgroundImage.setBackground(ob);
        // The intent's data Uri is read as a plain file path and decoded with
        // BitmapFactory.decodeFile. The caller must pass a Uri whose path names a readable image
        // file.
        String imagePath = getIntent().getData().getPath();
        // filterView is created here and put into imageContainer in place of anything already
        // inside it, so the container ends up holding only this editor view.
        imageContainer.removeAllViews();
        filterView = new FilterImageView(EditImageActivity.this, null);
        imageContainer.addView(filterView);
        filteredBitmap = BitmapFactory.decodeFile(imagePath);
        // All three bitmap fields start as the same instance. Later adjustments make new bitmaps
        // for filteredBitmap and leave originalBitmap as the untouched source.
        currentBitmap = filteredBitmap;
        originalBitmap = filteredBitmap;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), filteredBitmap);
        filterView.setImage(getApplicationContext(), drawable);
        // Matches the label to the Saturation tab, which is the default slider label.
        seekLabel.setText("Saturation");
        // The background picker scrolls vertically; the sticker, filter and magic pickers below
        // scroll horizontally. Each adapter calls back into this activity through the click
        // interfaces it implements.
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        backgroundAdapter = new BackgroundAdapter(this, AssetData.getBackgrounds());
        backgroundRecycler.setAdapter(backgroundAdapter);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        stickerAdapter = new StickerAdapter(this, AssetData.getStickers());
        stickerRecycler.setAdapter(stickerAdapter);
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(activity, AssetData.getFilters(activity));
        filterRecycler.setAdapter(filterAdapter);
        magicRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        magicAdapter = new MagicAdapter(this, AssetData.getMagicItems());
        magicRecycler.setAdapter(magicAdapter);
        stickerView = findViewById(R.id.stickerView);
        // White fill behind the sticker layer, followed by two flag calls on stickerView before
        // its listener is attached.
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            public void onStickerAdded(@NonNull BaseSticker sticker) {
            }

            public void onStickerClicked(@NonNull BaseSticker sticker) {
            }

            public void onStickerDeleted(@NonNull BaseSticker sticker) {
            }

            public void onStickerDragFinished(@NonNull BaseSticker sticker) {
            }

            public void onStickerTouchedDown(@NonNull BaseSticker sticker) {
            }

            public void onStickerZoomFinished(@NonNull BaseSticker sticker) {
            }

            public void onStickerFlipped(@NonNull BaseSticker sticker) {
            }

            public void onStickerDoubleTapped(@NonNull BaseSticker sticker) {
                if (sticker instanceof LabelSticker) {
                }
            }
        });
        // Style tab: highlights itself, turns eraser mode off so strokes paint again, and shows
        // only the style list. The colour and size tabs follow the same pattern.
        styleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleText.setTextColor(getResources().getColor(R.color.colorAccent));
                colorText.setTextColor(Color.WHITE);
                sizeText.setTextColor(Color.WHITE);
                eraserText.setTextColor(Color.WHITE);
                brushDrawView.setErase(false);
                styleListView.setVisibility(View.VISIBLE);
                colorListView.setVisibility(View.GONE);
                sizeListView.setVisibility(View.GONE);
                eraserListView.setVisibility(View.GONE);
            }
        });
        colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColorTab();
            }

            private void selectColorTab() {
                styleText.setTextColor(Color.WHITE);
                colorText.setTextColor(getResources().getColor(R.color.colorAccent));
                sizeText.setTextColor(Color.WHITE);
                eraserText.setTextColor(Color.WHITE);
                brushDrawView.setErase(false);
                styleListView.setVisibility(View.GONE);
                colorListView.setVisibility(View.VISIBLE);
                sizeListView.setVisibility(View.GONE);
                eraserListView.setVisibility(View.GONE);
            }
        });
        // Clears both the flattened snapshot shown in brushImageView and the live strokes inside
        // brushDrawView, so no earlier drawing remains visible.
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBrush();
            }

            private void clearBrush() {
                brushImageView.setImageBitmap(null);
                brushDrawView.clear();
            }
        });
        sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleText.setTextColor(Color.WHITE);
                colorText.setTextColor(Color.WHITE);
                sizeText.setTextColor(getResources().getColor(R.color.colorAccent));
                eraserText.setTextColor(Color.WHITE);
                brushDrawView.setErase(false);
                styleListView.setVisibility(View.GONE);
                colorListView.setVisibility(View.GONE);
                sizeListView.setVisibility(View.VISIBLE);
                eraserListView.setVisibility(View.GONE);
            }
        });
        // Eraser tab: the only tab that turns erase mode on. Any other brush tab turns it off
        // again. The eraser list sets the same brush size used for painting.
        eraserText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEraserTab();
            }

            private void selectEraserTab() {
                styleText.setTextColor(Color.WHITE);
                colorText.setTextColor(Color.WHITE);
                sizeText.setTextColor(Color.WHITE);
                eraserText.setTextColor(getResources().getColor(R.color.colorAccent));
                brushDrawView.setErase(true);
                styleListView.setVisibility(View.GONE);
                colorListView.setVisibility(View.GONE);
                sizeListView.setVisibility(View.GONE);
                eraserListView.setVisibility(View.VISIBLE);
            }
        });
        // The four adjustment tabs (saturation, contrast, brightness, temperature) each set the
        // label and show exactly one of the four sliders. Each slider recomputes filteredBitmap
        // from originalBitmap independently.
        findViewById(R.id.laySaturation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaturationSlider();
            }

            private void showSaturationSlider() {
                seekLabel.setText("Saturation");
                brightnessSeekBar.setVisibility(View.GONE);
                contrastSeekBar.setVisibility(View.GONE);
                saturationSeekBar.setVisibility(View.VISIBLE);
                temperatureSeekBar.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.layContrast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekLabel.setText("Contrast");
                brightnessSeekBar.setVisibility(View.GONE);
                contrastSeekBar.setVisibility(View.VISIBLE);
                saturationSeekBar.setVisibility(View.GONE);
                temperatureSeekBar.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.layBrightness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrightnessSlider();
            }

            private void showBrightnessSlider() {
                seekLabel.setText("Brightness");
                brightnessSeekBar.setVisibility(View.VISIBLE);
                contrastSeekBar.setVisibility(View.GONE);
                saturationSeekBar.setVisibility(View.GONE);
                temperatureSeekBar.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.layTemprature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekLabel.setText("Temprature");
                brightnessSeekBar.setVisibility(View.GONE);
                contrastSeekBar.setVisibility(View.GONE);
                saturationSeekBar.setVisibility(View.GONE);
                temperatureSeekBar.setVisibility(View.VISIBLE);
            }
        });
        // Leaves background-adjust mode, the exact reverse of the layBg click: the bottom bar,
        // adjust panel and close button hide, and the main tool strip (mainScroll) comes back.
        findViewById(R.id.layClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                closePanel.setVisibility(View.GONE);
                mainScroll.setVisibility(View.VISIBLE);
                sliderPanel.setVisibility(View.GONE);
            }
        });
        // Vignette tool. It flattens the composition first, so the vignette view is seeded with an
        // image that already includes any brush strokes.
        findViewById(R.id.layVignette).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVignettePanel();
            }

            private void toggleVignettePanel() {
                // This flatten step recurs in most tool clicks. It snapshots mainImageContainer,
                // including live brush strokes, into currentBitmap and shows that in
                // brushImageView. It then detaches brushDrawView so the strokes stop being drawn
                // live.
                if (mainImageContainer != null) {
                    currentBitmap = captureView(mainImageContainer);
                    brushImageView.setImageBitmap(currentBitmap);
                    mainImageContainer.removeView(brushDrawView);
                }
                // Toggle. A second click hides the panel and the vignette overlay; otherwise the
                // vignette panel is shown and every other tool panel is hidden.
                if (vignettePanel.getVisibility() == View.VISIBLE) {
                    bottomPanel.setVisibility(View.GONE);
                    vignettePanel.setVisibility(View.GONE);
                    vignetteView.setVisibility(View.GONE);
                } else {
                    vignetteView.setImageBitmap(currentBitmap);
                    vignetteView.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    vignettePanel.setVisibility(View.VISIBLE);
                    brushPanel.setVisibility(View.GONE);
                    magicRecycler.setVisibility(View.GONE);
                    filterRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    adjustPanel.setVisibility(View.GONE);
                    hdrPanel.setVisibility(View.GONE);
                }
                // Every tool switch stops touch input on the current magic-brush view, if one
                // exists, so stamps are only placed while the magic panel is in use.
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
            }
        });
        // Brush tool. It attaches brushDrawView on every click. When the panel was already open,
        // the click instead flattens the strokes and detaches the view again.
        findViewById(R.id.layBrush).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view that already has a parent makes addView throw IllegalStateException. The
                // catch absorbs that when brushDrawView is still attached from an earlier click.
                try {
                    mainImageContainer.addView(brushDrawView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Closing branch: the strokes are flattened into currentBitmap before
                // brushDrawView is removed, so the drawing stays visible as a bitmap.
                if (brushPanel.getVisibility() == View.VISIBLE) {
                    bottomPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    if (mainImageContainer != null) {
                        currentBitmap = captureView(mainImageContainer);
                        brushImageView.setImageBitmap(currentBitmap);
                        mainImageContainer.removeView(brushDrawView);
                    }
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                    brushPanel.setVisibility(View.VISIBLE);
                    magicRecycler.setVisibility(View.GONE);
                    filterRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    adjustPanel.setVisibility(View.GONE);
                    hdrPanel.setVisibility(View.GONE);
                    vignettePanel.setVisibility(View.GONE);
                }
                vignetteView.setVisibility(View.GONE);
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
            }
        });
        // Magic-brush panel toggle. Unlike most tools, it flattens mainImageContainer after the
        // visibility change, and closing the panel also switches off magic touch input.
        findViewById(R.id.layArt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMagicPanel();
            }

            private void toggleMagicPanel() {
                if (magicRecycler.getVisibility() == View.VISIBLE) {
                    bottomPanel.setVisibility(View.GONE);
                    magicRecycler.setVisibility(View.GONE);
                    if (magicView != null) {
                        magicView.setIs_touch("false");
                    }
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                    magicRecycler.setVisibility(View.VISIBLE);
                    filterRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    adjustPanel.setVisibility(View.GONE);
                    hdrPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    vignettePanel.setVisibility(View.GONE);
                }
                if (mainImageContainer != null) {
                    currentBitmap = captureView(mainImageContainer);
                    brushImageView.setImageBitmap(currentBitmap);
                    mainImageContainer.removeView(brushDrawView);
                }
                vignetteView.setVisibility(View.GONE);
            }
        });
        // Filter panel toggle. The filters themselves are applied in onFilterClick.
        findViewById(R.id.layFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterPanel();
            }

            private void toggleFilterPanel() {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    bottomPanel.setVisibility(View.GONE);
                    filterRecycler.setVisibility(View.GONE);
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                    filterRecycler.setVisibility(View.VISIBLE);
                    stickerRecycler.setVisibility(View.GONE);
                    adjustPanel.setVisibility(View.GONE);
                    hdrPanel.setVisibility(View.GONE);
                    magicRecycler.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    vignettePanel.setVisibility(View.GONE);
                }
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
                if (mainImageContainer != null) {
                    currentBitmap = captureView(mainImageContainer);
                    brushImageView.setImageBitmap(currentBitmap);
                    mainImageContainer.removeView(brushDrawView);
                }
                vignetteView.setVisibility(View.GONE);
            }
        });
        // Toggles hdrPanel with the same hide-others, stop-magic, flatten and hide-vignette steps
        // as the other tools.
        findViewById(R.id.layHdrview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hdrPanel.getVisibility() == View.VISIBLE) {
                    bottomPanel.setVisibility(View.GONE);
                    hdrPanel.setVisibility(View.GONE);
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                    hdrPanel.setVisibility(View.VISIBLE);
                    stickerRecycler.setVisibility(View.GONE);
                    filterRecycler.setVisibility(View.GONE);
                    adjustPanel.setVisibility(View.GONE);
                    magicRecycler.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    vignettePanel.setVisibility(View.GONE);
                }
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
                if (mainImageContainer != null) {
                    currentBitmap = captureView(mainImageContainer);
                    brushImageView.setImageBitmap(currentBitmap);
                    mainImageContainer.removeView(brushDrawView);
                }
                vignetteView.setVisibility(View.GONE);
            }
        });
        // Routes the on-screen back button through onBackPressed, so it closes the open panel
        // first and only leaves the screen when nothing is open.
        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Enters background-adjust mode: the tool strip hides and the adjust panel, slider panel
        // and close button show. Other tool panels are closed and the composition is flattened, as
        // in the other tool clicks.
        findViewById(R.id.layBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPanel.setVisibility(View.VISIBLE);
                adjustPanel.setVisibility(View.VISIBLE);
                closePanel.setVisibility(View.VISIBLE);
                mainScroll.setVisibility(View.GONE);
                sliderPanel.setVisibility(View.VISIBLE);
                stickerRecycler.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.GONE);
                hdrPanel.setVisibility(View.GONE);
                magicRecycler.setVisibility(View.GONE);
                brushPanel.setVisibility(View.GONE);
                vignettePanel.setVisibility(View.GONE);
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
                if (mainImageContainer != null) {
                    currentBitmap = captureView(mainImageContainer);
                    brushImageView.setImageBitmap(currentBitmap);
                    mainImageContainer.removeView(brushDrawView);
                }
                vignetteView.setVisibility(View.GONE);
            }
        });
        // Mirrors both bitmaps so that later filters and sliders, which always start from
        // originalBitmap, keep the flip.
        findViewById(R.id.layFlip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirroring filteredBitmap keeps the current adjustment visible at once. Mirroring
                // originalBitmap keeps the flip for every later recompute.
                filteredBitmap = flipHorizontal(filteredBitmap);
                originalBitmap = flipHorizontal(originalBitmap);
                filterView.setFilterProgress(filteredBitmap);
                magicRecycler.setVisibility(View.GONE);
                brushPanel.setVisibility(View.GONE);
                vignettePanel.setVisibility(View.GONE);
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
                if (mainImageContainer != null) {
                    currentBitmap = captureView(mainImageContainer);
                    brushImageView.setImageBitmap(currentBitmap);
                    mainImageContainer.removeView(brushDrawView);
                }
                vignetteView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.laySticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerRecycler.getVisibility() == View.VISIBLE) {
                    bottomPanel.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                    stickerRecycler.setVisibility(View.VISIBLE);
                    filterRecycler.setVisibility(View.GONE);
                    adjustPanel.setVisibility(View.GONE);
                    hdrPanel.setVisibility(View.GONE);
                    magicRecycler.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    vignettePanel.setVisibility(View.GONE);
                }
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
                if (mainImageContainer != null) {
                    currentBitmap = captureView(mainImageContainer);
                    brushImageView.setImageBitmap(currentBitmap);
                    mainImageContainer.removeView(brushDrawView);
                }
                vignetteView.setVisibility(View.GONE);
            }
        });
        // Text tool. It closes the drawing panels, flattens, and opens TextActivity with request
        // code 6; onActivityResult then adds SharedData.textSticker to stickerView.
        findViewById(R.id.layText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magicRecycler.setVisibility(View.GONE);
                brushPanel.setVisibility(View.GONE);
                vignettePanel.setVisibility(View.GONE);
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
                if (mainImageContainer != null) {
                    currentBitmap = captureView(mainImageContainer);
                    brushImageView.setImageBitmap(currentBitmap);
                    mainImageContainer.removeView(brushDrawView);
                }
                vignetteView.setVisibility(View.GONE);
                startActivityForResult(new Intent(getApplicationContext(), TextActivity.class), 6);
            }
        });
        // Both save buttons start a new SaveImageTask. The empty File array is passed through to
        // saveBitmap unread.
        findViewById(R.id.laySave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveImageTask().execute(new File[0]);
            }
        });
        findViewById(R.id.laySaveImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveImageTask().execute(new File[0]);
            }
        });
        // Removes the background image. selectedBackground is cleared before setProgress(0), so
        // the blur callback that may fire finds null and does not redraw the old bitmap. The
        // slider is then disabled because there is nothing to blur.
        findViewById(R.id.layNone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBackground = null;
                backgroundImage.setBackground(null);
                blurSeekBar.setProgress(0);
                blurSeekBar.setEnabled(false);
            }
        });
        // Opens the colour picker with dialog id 0 and an alpha slider. The chosen colour comes
        // back through onColorSelected.
        findViewById(R.id.layColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setDialogId(0).setShowAlphaSlider(true).setColor(Color.BLACK).show(EditImageActivity.this);
            }
        });
        findViewById(R.id.layGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        findViewById(R.id.layCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        // Re-blurs the stored background on every progress change. It always blurs
        // selectedBackground, never the last blurred bitmap, so moving the slider back lowers the
        // blur. When selectedBackground is null (solid colour or none) it does nothing.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedBackground != null) {
                    Bitmap blurredBitmap = applyBlur(selectedBackground, progress);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), blurredBitmap);
                    backgroundImage.setBackground(drawable);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Maps progress around a centre. For example, 0 gives -100, 50 gives 0 and 100 gives 100.
        vignetteIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vignetteView.setVignetteIntensity((progress * 2) - 100);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Feather is progress divided by 100, so 50 gives 0.5.
        vignetteFeatherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vignetteView.setVignetteFeather(progress / 100.0f);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The +150 offset feeds adjustBrightness, which subtracts 255. For example, progress 0
        // gives a channel offset of -105 and progress 105 gives 0, which leaves the image
        // unchanged.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filteredBitmap = adjustBrightness(progress + 150);
                filterView.setFilterProgress(filteredBitmap);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Contrast progress is turned into the red, green and blue scale entries of the shared
        // matrix. The result replaces filteredBitmap and discards any filter chosen earlier.
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filteredBitmap = adjustContrast(progress);
                filterView.setFilterProgress(filteredBitmap);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Progress is divided by 256 to give the saturation factor. For example, 0 gives full
        // grayscale and 256 gives 1.0, which leaves colours unchanged.
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filteredBitmap = desaturate(progress / 256.0f);
                filterView.setFilterProgress(filteredBitmap);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Progress is used directly as an index into SharedData.temperatureColors, so it must stay
        // below the list's size.
        temperatureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filteredBitmap = adjustTemperature(progress);
                filterView.setFilterProgress(filteredBitmap);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Takes a bitmap from the view's drawing cache and disables the cache again. On API 19 and
     * later the result's config is set to ARGB_8888. The view has to be laid out, or the drawing
     * cache holds nothing to capture. As in the save, the vignette's guide oval is hidden for the
     * capture, so it never becomes part of the picture.
     */
    private Bitmap captureView(View view) {
        vignetteView.setPaintAlpha(0.0f);
        view.setDrawingCacheEnabled(true);
        Bitmap returnBitmap = Bitmap.createBitmap(view.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            returnBitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        view.setDrawingCacheEnabled(false);
        vignetteView.setPaintAlpha(255.0f);
        return returnBitmap;
    }

    /**
     * Binds the six brush-style icons. Positions 0 to 5 map to one style call each on
     * brushDrawView, and any other position only moves the highlight.
     */
    private void setupBrushStyles() {
        loadBrushStyleIcons();
        brushStyleAdapter = new BrushStyleAdapter(this, brushStyleIds);
        styleListView.setAdapter(brushStyleAdapter);
        styleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is stored and the list is redrawn so the highlight moves
                // before the style changes.
                brushStyleAdapter.setSelectedPosition(position);
                brushStyleAdapter.notifyDataSetChanged();
                if (position == 0) {
                    brushDrawView.selectFirstStyle();
                } else if (position == 1) {
                    brushDrawView.selectSecondStyle();
                } else if (position == 2) {
                    brushDrawView.selectThirdStyle();
                } else if (position == 3) {
                    brushDrawView.selectFourthStyle();
                } else if (position == 4) {
                    brushDrawView.selectFifthStyle();
                } else if (position == 5) {
                    brushDrawView.selectSixthStyle();
                }
            }
        });
    }

    /**
     * The clicked position itself, not a colour value, is passed to setPaintColor, so
     * brushDrawView decides which colour each of the 15 entries stands for.
     */
    private void setupBrushColors() {
        loadBrushColorIcons();
        brushColorAdapter = new BrushColorAdapter(this, brushColorIds);
        colorListView.setAdapter(brushColorAdapter);
        colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                brushColorAdapter.setSelectedPosition(position);
                brushColorAdapter.notifyDataSetChanged();
                brushDrawView.setPaintColor(position);
            }
        });
    }

    /**
     * Positions 0 to 5 select sizes 2, 6, 10, 15, 20 and 25. For example, a click on the third
     * icon sets 10.
     */
    private void setupBrushSizes() {
        loadBrushSizeIcons();
        brushSizeAdapter = new BrushSizeAdapter(this, brushSizeIds);
        sizeListView.setAdapter(brushSizeAdapter);
        sizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                brushSizeAdapter.setSelectedPosition(position);
                brushSizeAdapter.notifyDataSetChanged();
                if (position == 0) {
                    brushDrawView.setBrushSize(2.0f);
                } else if (position == 1) {
                    brushDrawView.setBrushSize(6.0f);
                } else if (position == 2) {
                    brushDrawView.setBrushSize(10.0f);
                } else if (position == 3) {
                    brushDrawView.setBrushSize(15.0f);
                } else if (position == 4) {
                    brushDrawView.setBrushSize(20.0f);
                } else if (position == 5) {
                    brushDrawView.setBrushSize(25.0f);
                }
            }
        });
    }

    /**
     * Uses the same size table as the brush. setBrushSize is shared, so an eraser size also
     * becomes the brush size after switching tabs.
     */
    private void setupEraserSizes() {
        loadEraserSizeIcons();
        // loadEraserSizeIcons has just put a fresh list into brushSizeIds. The brush size adapter
        // keeps the list it was built with.
        eraserSizeAdapter = new EraserSizeAdapter(this, brushSizeIds);
        eraserListView.setAdapter(eraserSizeAdapter);
        eraserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                eraserSizeAdapter.setSelectedPosition(position);
                eraserSizeAdapter.notifyDataSetChanged();
                if (position == 0) {
                    brushDrawView.setBrushSize(2.0f);
                } else if (position == 1) {
                    brushDrawView.setBrushSize(6.0f);
                } else if (position == 2) {
                    brushDrawView.setBrushSize(10.0f);
                } else if (position == 3) {
                    brushDrawView.setBrushSize(15.0f);
                } else if (position == 4) {
                    brushDrawView.setBrushSize(20.0f);
                } else if (position == 5) {
                    brushDrawView.setBrushSize(25.0f);
                }
            }
        });
    }

    /**
     * The icons run from b6 down to b1, lining up with sizes 2 up to 25 in the click handler.
     */
    private void loadEraserSizeIcons() {
        brushSizeIds = new ArrayList<>();
        brushSizeIds.add(R.drawable.b6);
        brushSizeIds.add(R.drawable.b5);
        brushSizeIds.add(R.drawable.b4);
        brushSizeIds.add(R.drawable.b3);
        brushSizeIds.add(R.drawable.b2);
        brushSizeIds.add(R.drawable.b1);
    }

    /**
     * Same icon order as the eraser list. Position 0 shows b6 and sets the smallest size.
     */
    private void loadBrushSizeIcons() {
        brushSizeIds = new ArrayList<>();
        brushSizeIds.add(R.drawable.b6);
        brushSizeIds.add(R.drawable.b5);
        brushSizeIds.add(R.drawable.b4);
        brushSizeIds.add(R.drawable.b3);
        brushSizeIds.add(R.drawable.b2);
        brushSizeIds.add(R.drawable.b1);
    }

    private void loadBrushStyleIcons() {
        brushStyleIds = new ArrayList<>();
        brushStyleIds.add(R.drawable.brush1);
        brushStyleIds.add(R.drawable.brush2);
        brushStyleIds.add(R.drawable.brush3);
        brushStyleIds.add(R.drawable.brush4);
        brushStyleIds.add(R.drawable.brush5);
        brushStyleIds.add(R.drawable.brush6);
    }

    /**
     * Fifteen identical icon entries. The list length alone sets how many colour positions can be
     * clicked and passed to setPaintColor.
     */
    private void loadBrushColorIcons() {
        brushColorIds = new ArrayList<>();
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
        brushColorIds.add(R.drawable.white);
    }

    /**
     * Builds a new blurred bitmap from the source each time. The source bitmap is only read.
     */
    public Bitmap applyBlur(Bitmap bitmap, int intensity) {
        BlurFilter blur = new BlurFilter(bitmap);
        // Integer division. For example, slider values 0 to 9 give radius 0, so the first ten
        // steps look the same, and 25 gives radius 2.
        blur.setRadius(intensity / 10);
        return blur.getBlurredBitmap();
    }

    /**
     * Asks a camera app to write its photo into tempPhotoFile through a FileProvider Uri, then
     * waits for request code 3. If no camera app exists, the exception is caught and nothing
     * happens.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The provider authority is the package name plus a fixed suffix and must match a
            // provider declared in the manifest. tempPhotoFile already lies on external or
            // app-private storage, whichever initViews found, and the cutter reads it.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", tempPhotoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, 3);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Looks up the file path stored in the MediaStore DATA column for a content Uri. It reads only
     * the first row and returns null when the query gives no cursor or no row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String result = null;
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Any image picker can answer; the picked content Uri comes back under request code 2.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * The path must be stored in SharedData before the activity starts, because ImageCutActivity
     * reads its input from there. Its result comes back as request code 4.
     */
    private void openImageCutter() {
        SharedData.imagePath = tempPhotoFile.getPath();
        startActivityForResult(new Intent(getApplicationContext(), ImageCutActivity.class), 4);
    }

    /**
     * Dispatches results by request code: 1 background editor, 2 gallery pick, 3 camera, 4 cutter,
     * 5 image sticker, 6 text sticker. Cancelled or failed results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Background editor result. The returned bitmap becomes the new blur source.
                // setProgress(0) only triggers the blur callback when the slider was not already
                // at 0, and then it redraws the new background at radius 0.
                case 1:
                    if (SharedData.resultBitmap != null) {
                        selectedBackground = SharedData.resultBitmap;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), selectedBackground);
                        backgroundImage.setBackground(drawable);
                        blurSeekBar.setProgress(0);
                        blurSeekBar.setEnabled(true);
                    }
                    break;
                // Copies the picked image into tempPhotoFile and only then opens the cutter. Any
                // failure in opening, copying or closing skips the cutter and shows a message; the
                // streams are closed either way.
                case 2:
                    try (InputStream is = getContentResolver().openInputStream(data.getData());
                         FileOutputStream out = new FileOutputStream(tempPhotoFile)) {
                        copyStream(is, out);
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.pick_failed, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    openImageCutter();
                    break;
                // The camera has already written into tempPhotoFile through EXTRA_OUTPUT, so the
                // cutter can start at once.
                case 3:
                    openImageCutter();
                    break;
                // Cutter result: same handling as case 1. The cut-out bitmap from SharedData
                // becomes the background and blur is re-enabled.
                case 4:
                    if (SharedData.resultBitmap != null) {
                        selectedBackground = SharedData.resultBitmap;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), selectedBackground);
                        backgroundImage.setBackground(drawable);
                        blurSeekBar.setProgress(0);
                        blurSeekBar.setEnabled(true);
                    }
                    break;
                // Wraps the bitmap returned by StickerActivity in an ImageSticker and hands it to
                // stickerView.
                case 5:
                    if (SharedData.resultBitmap != null) {
                        Bitmap selectedBitmap = SharedData.resultBitmap;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), selectedBitmap);
                        stickerView.addSticker(new ImageSticker(drawable));
                    }
                    break;
                // Text comes back as a ready-made sticker in SharedData.textSticker rather than in
                // the intent.
                case 6:
                    if (SharedData.textSticker != null) {
                        stickerView.addSticker(SharedData.textSticker);
                    }
                    break;
            }
        }
    }

    /**
     * A scale of -1 on x mirrors the image left to right. createBitmap with filtering returns a
     * new bitmap of the same size.
     */
    public Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It leaves both streams open; the caller
     * closes them.
     */
    public void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead == -1) {
                return;
            }
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * A solid colour replaces any background image. selectedBackground is cleared first so the
     * blur callback from setProgress(0) cannot paint the old bitmap back.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        selectedBackground = null;
        backgroundImage.setBackgroundColor(color);
        blurSeekBar.setProgress(0);
        blurSeekBar.setEnabled(false);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * A background tile click opens the background editor for that asset, then shows an
     * interstitial ad if one has loaded.
     */
    @Override
    public void onBackgroundClick(int pos) {
        openBackgroundEditor(pos);
    }

    /**
     * The chosen asset's source goes into SharedData before ImageBgActivity starts, since that
     * activity reads it from there. The result arrives as request code 1.
     */
    private void openBackgroundEditor(int itemId) {
        SharedData.selectedSource = AssetData.getBackgrounds().get(itemId).getSource();
        startActivityForResult(new Intent(getApplicationContext(), ImageBgActivity.class), 1);
        showInterstitialAd();
    }

    @Override
    public void onStickerClick(int pos) {
        openStickerEditor(pos);
    }

    /**
     * Same hand-off as the background editor: the source goes into SharedData, StickerActivity
     * starts with request code 5, and an interstitial ad may show.
     */
    private void openStickerEditor(int itemId) {
        SharedData.selectedSource = AssetData.getStickers().get(itemId).getSource();
        startActivityForResult(new Intent(getApplicationContext(), StickerActivity.class), 5);
        showInterstitialAd();
    }

    /**
     * Renders the chosen filter on originalBitmap, so filters never stack. Picking a second filter
     * replaces the first, and any later slider move replaces the filter result.
     */
    @Override
    public void onFilterClick(int pos) {
        FilterRenderer filter = new FilterRenderer(activity);
        filter.setImage(originalBitmap);
        filter.setFilter(AssetData.getFilters(activity).get(pos).getFilter());
        filteredBitmap = filter.getFilteredBitmap();
        filterView.setFilterProgress(filteredBitmap);
    }

    /**
     * Draws originalBitmap through a saturation ColorMatrix onto a new bitmap of the same size and
     * config. It does not use or change the shared colorMatrixValues.
     */
    private Bitmap desaturate(float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        Bitmap lutBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(lutBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return lutBitmap;
    }

    // Shifts the red, green and blue channels by the same offset.
    private Bitmap adjustBrightness(int offset) {
        // The slider passes progress + 150, so adjustedOffset ranges upward from -105. For
        // example, progress 105 gives an offset of 0, and progress 155 gives +50 on each channel.
        // The channel scales set by the contrast or temperature slider stay in the matrix.
        int adjustedOffset = offset - 255;
        colorMatrixValues[4] = adjustedOffset;
        colorMatrixValues[9] = adjustedOffset;
        colorMatrixValues[14] = adjustedOffset;
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrixValues);
        Bitmap lutBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(lutBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return lutBitmap;
    }

    /**
     * Scales red, green and blue alike (shared matrix index 0, 6, 12). For example, a value of
     * 255 gives 1.0 (unchanged) and 128 gives about 0.5. Any brightness offsets and temperature
     * scales already stored in the array apply as well.
     */
    private Bitmap adjustContrast(int value) {
        float adjustedValue = value / 255.0f;
        colorMatrixValues[0] = colorMatrixValues[6] = colorMatrixValues[12] = adjustedValue;
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrixValues);
        Bitmap lutBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(lutBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return lutBitmap;
    }

    /**
     * Reads one preset colour and scales each channel by that component over 255. For example,
     * index 0 (161, 183, 255) scales red to about 0.63, green to about 0.72 and blue to 1.0, which
     * gives a bluish tint. Index 18 (255, 255, 255) leaves the image unchanged.
     */
    private Bitmap adjustTemperature(int index) {
        int red = SharedData.temperatureColors.get(index).getRed();
        int green = SharedData.temperatureColors.get(index).getGreen();
        int blue = SharedData.temperatureColors.get(index).getBlue();
        ColorMatrix matrix = new ColorMatrix();
        // These three writes change the shared array that the brightness and contrast sliders
        // build on, even though this method filters with its own matrix below.
        colorMatrixValues[0] = red / 255.0f;
        colorMatrixValues[6] = green / 255.0f;
        colorMatrixValues[12] = blue / 255.0f;
        // The filter is built from the preset alone, with no offsets, so brightness set earlier is
        // not part of this result.
        matrix.set(new float[]{red / 255.0f, 0, 0, 0, 0, 0, green / 255.0f, 0, 0, 0, 0, 0, blue / 255.0f, 0, 0, 0, 0, 0, 1, 0});
        Bitmap lutBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(lutBitmap);
        Paint paint = new Paint();
        ColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return lutBitmap;
    }

    /**
     * Thirty-seven RGB presets in list order, from blue-tinted through neutral white at index 18
     * to orange-tinted at index 36. Index 18 leaves the image unchanged in adjustTemperature.
     */
    public void loadTemperaturePresets() {
        SharedData.temperatureColors.add(new RgbColor(161, 183, 255));
        SharedData.temperatureColors.add(new RgbColor(166, 187, 255));
        SharedData.temperatureColors.add(new RgbColor(171, 191, 255));
        SharedData.temperatureColors.add(new RgbColor(176, 195, 255));
        SharedData.temperatureColors.add(new RgbColor(181, 199, 255));
        SharedData.temperatureColors.add(new RgbColor(186, 203, 255));
        SharedData.temperatureColors.add(new RgbColor(191, 207, 255));
        SharedData.temperatureColors.add(new RgbColor(196, 210, 255));
        SharedData.temperatureColors.add(new RgbColor(201, 214, 255));
        SharedData.temperatureColors.add(new RgbColor(206, 217, 255));
        SharedData.temperatureColors.add(new RgbColor(211, 221, 255));
        SharedData.temperatureColors.add(new RgbColor(216, 224, 255));
        SharedData.temperatureColors.add(new RgbColor(221, 228, 255));
        SharedData.temperatureColors.add(new RgbColor(227, 232, 255));
        SharedData.temperatureColors.add(new RgbColor(236, 238, 255));
        SharedData.temperatureColors.add(new RgbColor(241, 241, 255));
        SharedData.temperatureColors.add(new RgbColor(247, 245, 255));
        SharedData.temperatureColors.add(new RgbColor(254, 250, 255));
        SharedData.temperatureColors.add(new RgbColor(255, 255, 255));
        SharedData.temperatureColors.add(new RgbColor(255, 248, 248));
        SharedData.temperatureColors.add(new RgbColor(255, 244, 242));
        SharedData.temperatureColors.add(new RgbColor(255, 243, 234));
        SharedData.temperatureColors.add(new RgbColor(255, 240, 228));
        SharedData.temperatureColors.add(new RgbColor(255, 235, 220));
        SharedData.temperatureColors.add(new RgbColor(255, 232, 213));
        SharedData.temperatureColors.add(new RgbColor(255, 231, 204));
        SharedData.temperatureColors.add(new RgbColor(255, 223, 194));
        SharedData.temperatureColors.add(new RgbColor(255, 219, 186));
        SharedData.temperatureColors.add(new RgbColor(255, 215, 177));
        SharedData.temperatureColors.add(new RgbColor(255, 209, 163));
        SharedData.temperatureColors.add(new RgbColor(255, 204, 153));
        SharedData.temperatureColors.add(new RgbColor(255, 199, 143));
        SharedData.temperatureColors.add(new RgbColor(255, 193, 132));
        SharedData.temperatureColors.add(new RgbColor(255, 187, 120));
        SharedData.temperatureColors.add(new RgbColor(255, 177, 101));
        SharedData.temperatureColors.add(new RgbColor(255, 169, 87));
        SharedData.temperatureColors.add(new RgbColor(255, 161, 72));
    }

    /**
     * Starts a new magic-brush stroke set. Type 0 discards the live view and reloads the current
     * type's icons. Types 1 to 8 first flatten the container into magicImageView so earlier stamps
     * stay visible, then swap in a fresh MagicBrushView loaded with that type's icons. Any other
     * type only resets the counters and draws a seed.
     */
    @Override
    public void onMagicClick(int magicType) {
        // Static counters on MagicBrushView are reset before the new view exists, so it starts
        // counting from zero.
        MagicBrushView.touchCount = 0;
        MagicBrushView.drawCount = 0;
        randomSeed = new Random().nextInt();
        // Flips a negative seed to positive by subtracting twice its value. For example, -5
        // becomes 5. Integer.MIN_VALUE stays unchanged, because twice it wraps to 0 in int
        // arithmetic.
        if (randomSeed < 0) {
            randomSeed -= 2 * randomSeed;
        }
        switch (magicType) {
            // Clear: the magic image is emptied and the live view is removed without being
            // captured, so all magic stamps disappear. The old view is replaced before
            // loadMagicImages adds the new one to the container. Before any type was chosen there
            // are no icons to reload, and the new view stays out of the container until one is.
            case 0:
                if (magicView != null) {
                    magicView.setIs_touch("false");
                }
                MagicBrushView.drawCount = 0;
                magicImageView.setImageBitmap(null);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                System.gc();
                magicView = new MagicBrushView(this);
                if (currentMagicType != 0) {
                    loadMagicImages(currentMagicType);
                }
                break;
            // The snapshot is taken before the old view is removed, so its stamps end up in
            // magicImageView. The new view must exist before loadMagicImages, which adds magicView
            // to the container.
            case 1:
                MagicBrushView.drawCount = 0;
                magicHistory.add(randomSeed);
                magicBitmap = captureMagicBrush();
                magicImageView.setImageBitmap(magicBitmap);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                transformMatrix.postRotate(rotationIndex);
                magicView = new MagicBrushView(this);
                loadMagicImages(magicType);
                currentMagicType = magicType;
                break;
            case 2:
                MagicBrushView.drawCount = 0;
                magicHistory.add(randomSeed);
                magicBitmap = captureMagicBrush();
                magicImageView.setImageBitmap(magicBitmap);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                transformMatrix.postRotate(rotationIndex);
                magicView = new MagicBrushView(this);
                loadMagicImages(magicType);
                currentMagicType = magicType;
                break;
            // Type 3 follows the same steps but neither records the seed nor adds the extra
            // rotation.
            case 3:
                MagicBrushView.drawCount = 0;
                magicBitmap = captureMagicBrush();
                magicImageView.setImageBitmap(magicBitmap);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                magicView = new MagicBrushView(this);
                loadMagicImages(magicType);
                currentMagicType = magicType;
                break;
            case 4:
                MagicBrushView.drawCount = 0;
                magicHistory.add(randomSeed);
                magicBitmap = captureMagicBrush();
                magicImageView.setImageBitmap(magicBitmap);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                transformMatrix.postRotate(rotationIndex);
                magicView = new MagicBrushView(this);
                loadMagicImages(magicType);
                currentMagicType = magicType;
                break;
            case 5:
                MagicBrushView.drawCount = 0;
                magicHistory.add(randomSeed);
                magicBitmap = captureMagicBrush();
                magicImageView.setImageBitmap(magicBitmap);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                transformMatrix.postRotate(rotationIndex);
                magicView = new MagicBrushView(this);
                loadMagicImages(magicType);
                currentMagicType = magicType;
                break;
            case 6:
                MagicBrushView.drawCount = 0;
                magicHistory.add(randomSeed);
                magicBitmap = captureMagicBrush();
                magicImageView.setImageBitmap(magicBitmap);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                transformMatrix.postRotate(rotationIndex);
                magicView = new MagicBrushView(this);
                loadMagicImages(magicType);
                currentMagicType = magicType;
                break;
            case 7:
                MagicBrushView.drawCount = 0;
                magicHistory.add(randomSeed);
                magicBitmap = captureMagicBrush();
                magicImageView.setImageBitmap(magicBitmap);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                transformMatrix.postRotate(rotationIndex);
                magicView = new MagicBrushView(this);
                loadMagicImages(magicType);
                currentMagicType = magicType;
                break;
            case 8:
                MagicBrushView.drawCount = 0;
                magicHistory.add(randomSeed);
                magicBitmap = captureMagicBrush();
                magicImageView.setImageBitmap(magicBitmap);
                magicBrushContainer.invalidate();
                magicBrushContainer.removeView(magicView);
                transformMatrix.postRotate(rotationIndex);
                magicView = new MagicBrushView(this);
                loadMagicImages(magicType);
                currentMagicType = magicType;
                break;
        }
    }

    /**
     * Decodes the four icons for a type, scales them to 70, 45, 60 and 40 pixels, and rotates them
     * by the shared transformMatrix, which keeps turning as they are built. It ends by adding the
     * current magicView to the container. When the type matches no case, the icons from the
     * previous call are scaled and rotated again.
     */
    public void loadMagicImages(int magicType) {
        switch (magicType) {
            case 1:
                magicIconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.h2);
                magicIconSmall = BitmapFactory.decodeResource(getResources(), R.drawable.h1);
                magicIconMedium = BitmapFactory.decodeResource(getResources(), R.drawable.h3);
                magicIconXSmall = BitmapFactory.decodeResource(getResources(), R.drawable.h4);
                break;
            case 2:
                magicIconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.bb2);
                magicIconSmall = BitmapFactory.decodeResource(getResources(), R.drawable.bb1);
                magicIconMedium = BitmapFactory.decodeResource(getResources(), R.drawable.bb3);
                magicIconXSmall = BitmapFactory.decodeResource(getResources(), R.drawable.bb4);
                break;
            case 3:
                magicIconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.stt1);
                magicIconSmall = BitmapFactory.decodeResource(getResources(), R.drawable.stt2);
                magicIconMedium = BitmapFactory.decodeResource(getResources(), R.drawable.stt3);
                magicIconXSmall = BitmapFactory.decodeResource(getResources(), R.drawable.stt4);
                break;
            case 4:
                magicIconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.ss1);
                magicIconSmall = BitmapFactory.decodeResource(getResources(), R.drawable.ss2);
                magicIconMedium = BitmapFactory.decodeResource(getResources(), R.drawable.ss3);
                magicIconXSmall = BitmapFactory.decodeResource(getResources(), R.drawable.ss4);
                break;
            case 5:
                magicIconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.f1);
                magicIconSmall = BitmapFactory.decodeResource(getResources(), R.drawable.f2);
                magicIconMedium = BitmapFactory.decodeResource(getResources(), R.drawable.f3);
                magicIconXSmall = BitmapFactory.decodeResource(getResources(), R.drawable.f4);
                break;
            case 6:
                magicIconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.m1);
                magicIconSmall = BitmapFactory.decodeResource(getResources(), R.drawable.m2);
                magicIconMedium = BitmapFactory.decodeResource(getResources(), R.drawable.m3);
                magicIconXSmall = BitmapFactory.decodeResource(getResources(), R.drawable.m4);
                break;
            case 7:
                magicIconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.but1);
                magicIconSmall = BitmapFactory.decodeResource(getResources(), R.drawable.but2);
                magicIconMedium = BitmapFactory.decodeResource(getResources(), R.drawable.but3);
                magicIconXSmall = BitmapFactory.decodeResource(getResources(), R.drawable.but4);
                break;
            case 8:
                magicIconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.c1);
                magicIconSmall = BitmapFactory.decodeResource(getResources(), R.drawable.c2);
                magicIconMedium = BitmapFactory.decodeResource(getResources(), R.drawable.c3);
                magicIconXSmall = BitmapFactory.decodeResource(getResources(), R.drawable.c4);
                break;
        }
        // Fixed pixel sizes. Each call scales the icons decoded just above, or the previous call's
        // icons when no case matched.
        magicIconLarge = Bitmap.createScaledBitmap(magicIconLarge, 70, 70, true);
        magicIconSmall = Bitmap.createScaledBitmap(magicIconSmall, 45, 45, true);
        magicIconMedium = Bitmap.createScaledBitmap(magicIconMedium, 60, 60, true);
        magicIconXSmall = Bitmap.createScaledBitmap(magicIconXSmall, 40, 40, true);
        // Each icon is drawn with a randomly rotated transform
        magicIconLarge = Bitmap.createBitmap(magicIconLarge, 0, 0, magicIconLarge.getWidth(), magicIconLarge.getHeight(), transformMatrix, true);
        // Picks an index from 0 to 12. The matrix is then turned a further 180 degrees plus that
        // entry's angle before the small and medium icons are drawn. For example, index 4 adds 180
        // + 150 = 330 degrees.
        rotationIndex = randomInt(0, 12);
        transformMatrix.postRotate(180.0f);
        int angle = rotationAngles[rotationIndex];
        transformMatrix.postRotate(angle);
        rotatedSmallIcon = Bitmap.createBitmap(magicIconSmall, 0, 0, magicIconSmall.getWidth(), magicIconSmall.getHeight(), transformMatrix, true);
        magicIconMedium = Bitmap.createBitmap(magicIconMedium, 0, 0, magicIconMedium.getWidth(), magicIconMedium.getHeight(), transformMatrix, true);
        // A second random angle is added only before the extra-small icon. For example,
        // secondIndex 2 adds 60 degrees on top of the rotation used for the medium icon.
        int secondIndex = randomInt(0, 12);
        angle = rotationAngles[secondIndex];
        transformMatrix.postRotate(angle);
        magicIconXSmall = Bitmap.createBitmap(magicIconXSmall, 0, 0, magicIconXSmall.getWidth(), magicIconXSmall.getHeight(), transformMatrix, true);
        // Adds rotationIndex as degrees, so the next load starts from a slightly different angle.
        transformMatrix.postRotate(rotationIndex);
        // The view must not already have a parent. onMagicClick removes the old view and creates a
        // new one before each call.
        magicBrushContainer.addView(magicView);
    }

    /**
     * Returns a value from min to max, both included. For example, randomInt(0, 12) calls
     * nextInt(13) and can return 0 through 12.
     */
    public static int randomInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Same capture steps as captureView, applied to the magic-brush container so the placed stamps
     * can be kept as one bitmap.
     */
    private Bitmap captureMagicBrush() {
        magicBrushContainer.setDrawingCacheEnabled(true);
        Bitmap returnBitmap = Bitmap.createBitmap(magicBrushContainer.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            returnBitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        magicBrushContainer.setDrawingCacheEnabled(false);
        return returnBitmap;
    }

    /**
     * Closes one panel per press, checked in a fixed order: background-adjust mode, stickers,
     * filters, HDR, magic, brush, vignette. Only when none is open does the activity finish
     * through the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (closePanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            adjustPanel.setVisibility(View.GONE);
            closePanel.setVisibility(View.GONE);
            mainScroll.setVisibility(View.VISIBLE);
            sliderPanel.setVisibility(View.GONE);
        } else if (stickerRecycler.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            stickerRecycler.setVisibility(View.GONE);
        } else if (filterRecycler.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            filterRecycler.setVisibility(View.GONE);
        } else if (hdrPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            hdrPanel.setVisibility(View.GONE);
        } else if (magicRecycler.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            magicRecycler.setVisibility(View.GONE);
            if (magicView != null) {
                magicView.setIs_touch("false");
            }
        } else if (brushPanel.getVisibility() == View.VISIBLE) {
            // Closing the brush panel flattens the strokes into currentBitmap before detaching
            // brushDrawView, so the drawing stays visible.
            bottomPanel.setVisibility(View.GONE);
            brushPanel.setVisibility(View.GONE);
            if (mainImageContainer != null) {
                currentBitmap = captureView(mainImageContainer);
                brushImageView.setImageBitmap(currentBitmap);
                mainImageContainer.removeView(brushDrawView);
            }
        } else if (vignettePanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            vignettePanel.setVisibility(View.GONE);
            vignetteView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a 50dp banner ad only when AdPolicy allows it; otherwise the banner area is hidden.
     * Load errors are only logged.
     */
    private void setupBannerAd() {
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        if (AdPolicy.canShowAds(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerAdView = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(bannerAdView);
            bannerAdView.setAdListener(new AdListener() {
                public void onError(Ad ad, AdError adError) {
                    Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                }

                public void onAdLoaded(Ad ad) {
                }

                public void onAdClicked(Ad ad) {
                }

                public void onLoggingImpression(Ad ad) {
                }
            });
            bannerAdView.loadAd();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void showInterstitialAd() {
        // Shows the ad only when one has already loaded. Otherwise the call does nothing, and the
        // calling flow never waits for an ad.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Creates and starts loading one interstitial per activity. The ad unit id comes from a string
     * resource.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
            }

            // Starts loading the next ad as soon as one is closed, so a later showInterstitialAd
            // call can find it ready.
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Releases both ad objects before the activity is torn down. Either may be null if setup did
     * not create it.
     */
    protected void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Saves the whole captureLayout as a PNG. onPreExecute prepares the layout and builds its
     * drawing cache on the UI thread, doInBackground writes the file, and onPostExecute restores
     * the layout and moves on to ShareActivity.
     */
    class SaveImageTask extends AsyncTask<File, Integer, File> {
        ProgressDialog progressDialog;

        private SaveImageTask() {
        }

        @Override
        protected File doInBackground(File[] processed) {
            return saveBitmap(processed);
        }

        @Override
        protected void onPostExecute(File result) {
            onImageSaved(result);
        }

        /**
         * Undoes every preparation step from onPreExecute in reverse: the dialog closes, the
         * drawing cache is disabled, the sticker flag is set back and the vignette paint returns
         * to full alpha. The saved file is then passed to the media scanner so it shows up in the
         * gallery; when the write failed, a message says so instead.
         */
        protected void onImageSaved(File file) {
            progressDialog.dismiss();
            captureLayout.setDrawingCacheEnabled(false);
            stickerView.setLocked(false);
            vignetteView.setPaintAlpha(255.0f);
            if (file == null) {
                Toast.makeText(EditImageActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            MediaScannerConnection.scanFile(EditImageActivity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            // ShareActivity starts after the file is written. The interstitial may show on top of
            // it if one has loaded.
            startActivity(new Intent(getApplicationContext(), ShareActivity.class));
            showInterstitialAd();
        }

        /**
         * Writes the cached layout bitmap as a PNG into a folder named after the app at the root
         * of external storage. The file name follows the yyyyMMdd_HHmmss pattern of the current
         * time.
         */
        protected File saveBitmap(File[] data) {
            // This reads the cache built in onPreExecute. The cache is only disabled in
            // onImageSaved, after the write has finished.
            Bitmap returnBitmap = captureLayout.getDrawingCache();
            String mPath = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString(R.string.app_name) + File.separator;
            File file = new File(mPath, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png");
            File directory = new File(mPath);
            // mkdir creates only the last folder level, which is enough because external storage
            // itself already exists.
            if (!directory.exists()) {
                directory.mkdir();
            }
            // A write error gives null, so nothing is published, scanned or shared. The stream is
            // closed either way.
            try (FileOutputStream out = new FileOutputStream(file)) {
                returnBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                return null;
            }
            // The saved path is published through SharedData.imagePath, the same shared field
            // openImageCutter uses to pass its input.
            SharedData.imagePath = file.getAbsolutePath();
            return file;
        }

        /**
         * Shows a non-cancelable progress dialog, sets the vignette paint alpha to 0 and changes
         * the sticker view's flag for the capture, then builds captureLayout's drawing cache. All
         * of this happens on the UI thread, before doInBackground reads the cache.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditImageActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Both changes here are temporary. onImageSaved sets the alpha back to 255 and resets
            // the sticker flag once the file is written.
            vignetteView.setPaintAlpha(0.0f);
            stickerView.setLocked(true);
            captureLayout.buildDrawingCache();
        }
    }
}
