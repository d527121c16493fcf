/*
 * Runs a background eraser screen. The user's picture is scaled into a working bitmap, and touch
 * gestures erase it, paint it back, clip it to a lasso outline or flood-fill it to transparency.
 * Each finished gesture becomes one entry spread over five parallel undo lists. redrawCanvas
 * replays those entries on top of baseBitmap, and an entry pushed out by the ten-entry limit is
 * merged into baseBitmap for good. onCreate must bind views and measure the canvas before it
 * builds the bitmaps, because fitToCanvas reads that size. Sharing rebuilds the result at the
 * source's resolution, writes it from a background task and opens it in EditImageActivity; banner
 * and interstitial ads come from the Facebook ads library.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorrilio.software.photoeditor.djphotoeditor.util.BrushView;
import com.lorrilio.software.photoeditor.djphotoeditor.util.TouchImageView;
import com.lifetechno.pubgbackgraoundchange.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import unnamed.AdPolicy;

/**
 * Bitmaps, history lists and views are read and changed on the main thread, except that
 * SaveAndOpenTask reads shareBitmap and saveAsJpeg from its background thread.
 */
public class EraserActivity extends Activity
{
    /**
     * Shows either a filled circle the size of the brush or a crosshair, both built by
     * updateStrokePreview.
     */
    ImageView strokePreview;
    /**
     * Brush width in bitmap pixels, fixed when a stroke begins: brushSize divided by the current
     * zoom, so 70 at zoom 2 gives 35.
     */
    int brushPixels;
    /**
     * Outline of the gesture in progress, in bitmap coordinates; commitStroke hands it to
     * undoPaths and puts a fresh Path here.
     */
    private Path currentPath;
    /**
     * Pixels made transparent by floodFill or replaceColor since the last commit; commitStroke
     * stores this vector in undoPoints for the type 6 entry.
     */
    Vector<Point> pendingPoints;
    /**
     * True once the zoom tool is chosen, so handleTouch forwards every event to imageView; each
     * other tool button sets it back to false.
     */
    public boolean panning = false;
    int buttonMargin=0;
    int density;
    /**
     * Chooses the vertical shift for the magnifier crop: 1 uses brushView.offset for the brush and
     * lasso tools, and 2 uses topOffset for the target tool.
     */
    int mode = 1;
    TextView offsetText;
    //undo stacks
    private ArrayList<Path> undoPaths = new ArrayList<Path>();
    /**
     * undoPaths, undoPoints, toolTypes, brushWidths and smoothRadii hold one committed gesture at
     * the same index, and the redo lists mirror them; every add or remove must touch all five, or
     * the indexes stop matching and the replay mixes properties between gestures.
     */
    private ArrayList<Path> redoPaths = new ArrayList<Path>();
    private ArrayList<Vector<Point>> redoPoints = new ArrayList<Vector<Point>>();
    private ArrayList<Vector<Point>> undoPoints = new ArrayList<Vector<Point>>();
    Vector<Integer> brushWidths = new Vector<Integer>();
    /**
     * Entry kinds replayed by redrawCanvas: 1 is an erase stroke, 2 a restore stroke, 6 a list of
     * pixels from a fill or color replace, and 7 a lasso clip.
     */
    Vector<Integer> toolTypes = new Vector<Integer>();
    Vector<Float> smoothRadii = new Vector<Float>();
    /**
     * When this many entries are held, commitStroke merges the oldest into baseBitmap before it
     * adds the new one.
     */
    int historyLimit = 10;
    //redo stack
    Vector<Integer> redoWidths = new Vector<Integer>();
    Vector<Integer> redoTypes = new Vector<Integer>();
    Vector<Float> redoRadii = new Vector<Float>();
    Uri imageUri;
    String imagePath;
    Bitmap sourceBitmap;        //original user image
    /**
     * When fitToCanvas does not downscale, this is the same object as sourceBitmap.
     */
    Bitmap originalBitmap;      //source scaled to fit the canvas
    Bitmap baseBitmap;          //base with the strokes dropped from history applied
    Bitmap workBitmap;          //working copy drawn to canvas
    Canvas workCanvas;
    /**
     * Result at the source's resolution, built by prepareShareBitmap and written to disk by
     * SaveAndOpenTask.
     */
    Bitmap shareBitmap;
    LinearLayout mainLayout,widthContainer,thresholdContainer,lassoContainer;
    RelativeLayout magnifierContainer;
    LinearLayout topBar,bottomBar,sliderBar;
    TouchImageView imageView;
    RelativeLayout imageContainer;
    BrushView brushView;
    private ProgressBar progressBar;
    /**
     * Set only when fitToCanvas actually downscaled; prepareShareBitmap then stretches the edit
     * mask back up to sourceBitmap's size.
     */
    boolean imageFitted;
    Point screenSize;
    /**
     * Set when any move of the gesture lands inside the bitmap; a stroke or lasso that never does
     * is not committed.
     */
    boolean touchedInside;
    /**
     * Bitmap pixel where the last flood fill or color replace started; the threshold slider
     * refills from here.
     */
    int seedX,seedY,canvasWidth,canvasHeight;
    int cursorX,cursorY;
    /**
     * 0 when idle, 1 during a drawing gesture, and 5 once imageView has taken the gesture over;
     * the buttons ignore clicks unless it is 0.
     */
    int touchState=0;
    /**
     * Vertical shift for the target tool, 66 times the integer density, so it is 198 px at density
     * 3.
     */
    public float topOffset;
    /**
     * Screen pixels between the finger and the point that draws, used by the brush and lasso
     * tools; both offset sliders set it within 0 to 350.
     */
    int offsetY=250;
    /**
     * Blur radius for stroke edges, 1 to 100 from the smooth slider.
     */
    float smoothRadius =1;
    /**
     * fillPending marks the newest history entry as a fill that the threshold slider may redo;
     * thresholdPending tells floodFillWithProgress to revert that entry before refilling.
     */
    boolean saveAsJpeg,forceDrawing,fillPending,thresholdPending, useStoredBitmap;
    /**
     * Largest per-channel RGB difference that colorsSimilar still counts as the same color.
     */
    int threshold=50;
    ImageButton fitButton,resetButton,shareButton,redoButton,undoButton,eraseButton,restoreButton;
    ImageButton lassoButton,targetAreaButton,zoomButton;
    /**
     * Brush diameter in screen pixels, 20 to 120 from the width slider.
     */
    float brushSize=70;
    /**
     * Active tool: 1 erase, 2 restore, 3 color replace across the whole image, 4 target flood
     * fill, 7 lasso.
     */
    int tool = 1;
    int moveCount = 0;
    /**
     * After this many move events forceDrawing is set, so a second finger touching later no longer
     * cancels the stroke.
     */
    int moveLimit = 20;
    /**
     * Position of the last move event, read by the magnifier on the next move.
     */
    float touchX=0,touchY=0;
    SeekBar offsetSeek=null;
    CheckBox magnifierCheck;
    SeekBar lassoSeek=null;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    CircleImageView magnifier;
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * This task saves the result off the main thread and then opens it in EditImageActivity. The
     * window ignores touches from onPreExecute until openEditor clears the flag. A failed save
     * only shows a message, and the screen stays.
     */
    class SaveAndOpenTask extends AsyncTask<String,Void,Boolean>
    {
        private SaveAndOpenTask() {}

        @Override protected void onPreExecute()
        {
            getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        /**
         * Stays null when saveBitmapToFile returns null without throwing, which openEditor also
         * treats as a failure.
         */
        File savedFile;
        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean success=true;

            try
            {
                // JPEG has no alpha, so the result is first flattened onto white, and mode 2 is
                // passed to write both files.
                if(saveAsJpeg) //if jpeg is selected
                {
                    savedFile = saveBitmapToFile(copyOnWhite(shareBitmap),2);
                }
                else
                    {
                        savedFile = saveBitmapToFile(shareBitmap,1);
                }
            }
            catch(Exception e)
            {
                // Any exception, including one thrown inside compress, reports failure instead of
                // ending the task.
                success=false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            openEditor(result);
        }
        protected void openEditor(Boolean success)
        {
            // These two steps run before the failure check, so the window takes touches again
            // whether or not the save worked.
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
            if(!success || savedFile==null)
            {
                Toast.makeText(getApplicationContext(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // The editor receives the saved PNG as a file Uri in the intent data.
            Intent openInEditor = new Intent(getApplicationContext(),EditImageActivity.class);
            openInEditor.setData(Uri.fromFile(savedFile));
            startActivity(openInEditor);
            // The interstitial shows only if one has already finished loading; loadInterstitial
            // reloads it after each dismissal.
            showInterstitial();
        }
    }
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);
        magnifier = findViewById(R.id.imageMag);
        magnifierContainer=findViewById(R.id.relMag);
        strokePreview =findViewById(R.id.imageStroke);
        magnifierCheck=findViewById(R.id.checkbox);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // The path and point buffers must exist before any touch reaches beginStroke.
        initPaths();
        // bindViews fills the fields that layoutViews sizes, and layoutViews sets canvasWidth and
        // canvasHeight, which fitToCanvas in reloadImage divides by; the order must stay.
        bindViews();
        layoutViews();
        bindButtons();

        //load source image
            if(sourceBitmap!=null)
            {
                sourceBitmap.recycle();   sourceBitmap=null;
            }

            // The caller passes a file path in the "image" extra, and the file is decoded only if
            // it exists.
            String incomingImagePath = getIntent().getStringExtra("image");

            File imgFile = new File(incomingImagePath);
            if(imgFile.exists())
            {
                sourceBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
            // Here fitImage only resets imageView's zoom; touchState is still 0, so the call is
            // not skipped.
            fitImage(); //makes the image  fit to the canvas border
            useStoredBitmap = false;
            // Builds originalBitmap, baseBitmap and workBitmap from sourceBitmap, clears history
            // and selects the erase tool.
            reloadImage(); //create the display and working bitmap
        // Places the brush cursor at the screen center before any touch.
        updateBrushCursor(screenSize.x / 2, screenSize.y / 2);
        setupBanner();
        loadInterstitial();

            //register touch processor
            imageView.setOnTouchListener(new OnTouchListener()
            {
                @Override public boolean onTouch(View v, MotionEvent event)
                {
                    // Returning true keeps the whole gesture here; imageView sees an event only
                    // when handleTouch passes it on.
                    handleTouch(v, event);
                    return true;
                }

            });

        //setup smooth SeekBar
        smoothSeek.setMax(99);
        // Progress 0 to 99 becomes a blur radius of 1 to 100; new strokes use it, and committed
        // entries keep their own radius.
        smoothSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                smoothRadius = progress+1;
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar){}
            @Override public void onStopTrackingTouch(SeekBar seekBar){}
        });

        //setup width SeekBar
        widthSeek.setMax(100);
        // The slider stores brushSize minus 20, so the default 70 shows as 50, and its 0 to 100
        // range covers sizes 20 to 120.
        widthSeek.setProgress((int)brushSize-20);
        updateStrokePreview((int)brushSize,1);

        widthSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The cursor and preview follow at once, but brushPixels changes only when the
                // next stroke begins.
                brushSize = progress+20;
                updateBrushRadius();
                updateStrokePreview((int)brushSize,1);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar){}
            @Override public void onStopTrackingTouch(SeekBar seekBar){}
        });

        //setup offset SeekBar
        offsetSeek.setMax(350);
        // Both offset sliders share offsetY; each listener copies the value into the other so the
        // two panels agree.
        offsetSeek.setProgress(offsetY);
        offsetSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                offsetY = progress;
                updateBrushOffset();
                lassoSeek.setProgress(progress);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar){}
            @Override public void onStopTrackingTouch(SeekBar seekBar){}
        });
        // Same offset as offsetSeek, shown in the lasso panel.
        lassoSeek.setMax(350);
        lassoSeek.setProgress(offsetY);
        lassoSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                offsetY = progress;
                updateBrushOffset();
                offsetSeek.setProgress(progress);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar){}
            @Override public void onStopTrackingTouch(SeekBar seekBar){}
        });



        //setup threshold SeekBar
        thresholdSeek.setMax(50);
        // Starts at 25, the same value a target-tool tap resets it to.
        thresholdSeek.setProgress(25);
        thresholdSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar){}
            // The fill reruns only when the thumb is released, so one drag costs one refill rather
            // than one per step.
            @Override public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Only the fill tools use the threshold; for others the release is ignored and
                // threshold is left as it was.
                if(tool!=3 && tool!=4)
                    return;
                threshold  = seekBar.getProgress();
                // fillPending is true only while the newest history entry is a fill; undo, redo,
                // reset and a tap outside the bitmap clear it.
                if(!fillPending)
                    return;
                if(tool==4)//target
                {
                    // With thresholdPending set, floodFillWithProgress first removes the last
                    // fill's pixel entry and puts back original colors, then fills again from
                    // seedX,seedY with the new threshold.
                    thresholdPending = true;
                    floodFillWithProgress();
                }
                else if(tool==3)//magic
                {
                    replaceColor(workBitmap,workBitmap.getPixel(seedX,seedY),Color.TRANSPARENT);
                }
            }
        });
    }

    /**
     * Routes each touch event. Single-finger gestures with a drawing tool (or ones kept by
     * forceDrawing) build a stroke or lasso path, show a live preview and commit on lift.
     * Multi-finger or zoom-mode gestures throw away any unfinished stroke and go to imageView for
     * zoom and pan.
     */
    private  void handleTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        //do only if single finger touch or forceDrawing set true;
        if((panning==false && (event.getPointerCount()==1 || forceDrawing)))
        {
            if(action==MotionEvent.ACTION_DOWN)
            {
                // Reset for each gesture; continueStroke sets it once a point maps inside the
                // bitmap.
                touchedInside = false;
                // imageView also gets the down event, so it has seen the start of the gesture if
                // it takes over in the else branch.
                imageView.onTouchEvent(event);
                touchState = 1;
                moveCount=0;
                // A new gesture starts with a cancellable stroke again until moveLimit moves have
                // passed.
                forceDrawing=false;
                if(tool==1 || tool==2 || tool==7) {
                    beginStroke((TouchImageView)v,workBitmap,event.getX(),event.getY());
                }

                if(tool==7)
                {
                    brushView.startLasso(event.getX(), event.getY());
                }
                updateBrushCursor(event.getX(), event.getY());

            }
            else if(action==MotionEvent.ACTION_MOVE)
            {
                // The magnifier copies a 150 by 150 square from the view's drawing cache and shows
                // it in the round image.
                if (magnifierCheck.isChecked()==true) {
                    try {
                        magnifierContainer.setVisibility(View.VISIBLE);

                        v.setDrawingCacheEnabled(true);
                        v.buildDrawingCache();
                        Bitmap screen = v.getDrawingCache();
                        // The crop starts 75 px left of the last move position and 75 px above the
                        // drawing point; touchX and touchY are updated only below, so this uses
                        // the previous move. A crop that leaves the cache bitmap throws and is
                        // caught below.
                        float x = touchX - 75;
                        float y = 0;

                        if (mode == 1)
                            y = touchY - 75 - brushView.offset;
                        else if (mode == 2)
                            y = touchY - 75 - topOffset;
                        Matrix matrix = new Matrix();
                        matrix.postScale(1f, 1f);
                        Bitmap cropbitmap = Bitmap.createBitmap(screen, Math.round(x), Math.round(y), 150, 150, matrix, true);
                        magnifier.setImageBitmap(cropbitmap);
                        magnifier.invalidate();
                        v.destroyDrawingCache();
                        v.setDrawingCacheEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // After a take-over touchState is 5, so later single-finger moves of the same
                // gesture fall through here without drawing.
                if(touchState == 1)
                {
                    touchX = event.getX();
                    touchY = event.getY();
                    if(tool==7)
                    {
                        brushView.continueLasso(event.getX(), event.getY());
                    }
                    updateBrushCursor(touchX, touchY);

                    if(tool == 1 || tool == 2 || tool==7)
                    {
                            continueStroke((TouchImageView)v,workBitmap,touchX,touchY);
                            // The lasso outline is drawn by brushView, so only erase and restore
                            // paint a preview onto the bitmap.
                            if(tool!=7)
                                drawStrokePreview();
                    }
                }

            }
            else if(action ==MotionEvent.ACTION_UP || action ==MotionEvent.ACTION_POINTER_UP)
            {
                if(touchState==1) //only if a drawing gesture is active
                {
                    if(tool==4)//target area
                    {
                        // Each tap with the target tool starts at threshold 25 and moves the
                        // slider to match.
                        threshold = 25;
                        thresholdSeek.setProgress(threshold);
                        floodFillAt(event.getX(),event.getY());
                    }
                    else if(tool==3)//magic wand
                    {
                        replaceColorAt(event.getX(),event.getY());
                    }
                    else if(tool==1 ||tool==2 || tool==7)
                    {
                        // A tap with no move events commits nothing, so it adds no empty history
                        // entry.
                        if(moveCount>0) //if at least one or more move event before stroke
                        {
                            if(tool==7)
                            {
                                // The outline on brushView is cleared, and the bitmap is clipped
                                // only if some point of the lasso fell inside it.
                                brushView.lassoPath.reset();
                                brushView.invalidate();
                                if(touchedInside) {
                                    applyLassoClip();
                                }
                            }
                            if(touchedInside)
                                commitStroke();
                        }
                    }
                }
                // Resetting these at lift lets the next gesture start cancellable and with a fresh
                // move count.
                forceDrawing=false;
                moveCount=0;
                touchState = 0;
            }

        }
        else
        {
            // A stroke already under way is discarded: redrawCanvas replays history over
            // baseBitmap, which wipes the preview painted straight onto workCanvas.
            if(moveCount>0)
            {
                if(tool==1 || tool==2) {
                    redrawCanvas(false);
                    currentPath.reset();
                }
                else if(tool==7)
                {
                    brushView.lassoPath.reset();
                    brushView.invalidate();
                    currentPath.reset();
                }
                moveCount=0;
            }

            // touchState 5 keeps the rest of this gesture from drawing, since the move branch
            // needs touchState 1.
            imageView.onTouchEvent(event);
            touchState = 5;
        }
            // This runs after either branch, so the magnifier hides and touchState returns to 0
            // when any finger lifts.
            if(action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_POINTER_UP)
            {
                magnifierContainer.setVisibility(View.GONE);
                touchState = 0;
            }
        }


    private void initPaths() {
        currentPath = new Path();pendingPoints = new Vector<Point>();
    }

    /**
     * Finds every view and seek bar used elsewhere and hides the threshold and lasso panels.
     * toolIcons and toolLabels are filled in the same order, so highlightTool can pair an icon
     * with its label by index.
     */
    public void bindViews()
    {
        mainLayout = findViewById(R.id.mainLayOut);
        widthContainer = findViewById(R.id.widthcontainer);
        thresholdContainer = findViewById(R.id.thresholdcontainer);
        lassoContainer=findViewById(R.id.lassocontainer);
        thresholdContainer.setVisibility(View.GONE);
        lassoContainer.setVisibility(View.GONE);
        imageView = findViewById(R.id.drawingImageView);
        brushView = findViewById(R.id.brushContainingView);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        sliderBar = findViewById(R.id.bottomBar1);
        imageContainer = findViewById(R.id.imageViewContainer);
        fitButton = findViewById(R.id.fitBtn);
        resetButton = findViewById(R.id.resetBtn);
        shareButton = findViewById(R.id.shareBtn);
        undoButton = findViewById(R.id.undoBtn);
        redoButton = findViewById(R.id.redoBtn);
        lassoButton = findViewById(R.id.lassoBtn);
        eraseButton = findViewById(R.id.eraseBtn);
        restoreButton = findViewById(R.id.restoreBtn);
        targetAreaButton = findViewById(R.id.targetAreaBtn);
        zoomButton = findViewById(R.id.zoomBtn);
        lassoSeek = findViewById(R.id.lassoSeekBar);

        lassoSeek.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));

        offsetSeek = findViewById(R.id.offsetSeekBar);
        offsetSeek.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));

        smoothSeek = findViewById(R.id.smoothSeekBar);
        smoothSeek.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));

        widthSeek = findViewById(R.id.widthSeekBar);
        widthSeek.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));

        thresholdSeek = findViewById(R.id.thresholdSeekBar);
        thresholdSeek.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
        offsetText = findViewById(R.id.ofsetText);
        toolIcons[0] = eraseButton;toolIcons[1] = targetAreaButton;toolIcons[2] = lassoButton;
        toolIcons[3] = restoreButton;toolIcons[4] = zoomButton;
        toolLabels[0] = findViewById(R.id.txtErase);toolLabels[1] = findViewById(R.id.txtAuto);
        toolLabels[2] = findViewById(R.id.txtLasso);toolLabels[3] = findViewById(R.id.txtRepair);
        toolLabels[4] = findViewById(R.id.txtZoom);
    }
    /**
     * Sizes views from the display size: the image area takes the height left by the three bars,
     * and that area becomes the canvas size fitToCanvas scales into. Sliders and buttons get
     * widths as fractions of the screen width.
     */
    public void layoutViews()
    {
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        // Density is truncated to an int, so 2.75 becomes 2, and every dp size below is computed
        // with that value.
        density = (int)getResources().getDisplayMetrics().density;
        topOffset = density*66;

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // The three bars' layout heights are read as pixel sizes and taken from the screen height,
        // for example 2000 minus 150, 200 and 150 leaves 1500.
        imageContainer.getLayoutParams().height = screenSize.y - (topBar.getLayoutParams().height+bottomBar.getLayoutParams().height+sliderBar.getLayoutParams().height);

        //place progress bar in center
        progressBar.setTranslationX((screenSize.x/2) - (density*33));
        progressBar.setTranslationY((imageContainer.getLayoutParams().height/2) - (density*33));

        //set drawingView container Width
        canvasWidth = screenSize.x;
        canvasHeight = (imageContainer.getLayoutParams().height);

        //bottom bar sliderWidth
        int hMargin = density*55;
        int seekBarSpace = density*50;
        int sliderSpace = screenSize.x - (hMargin+seekBarSpace);

        ((LinearLayout.LayoutParams)widthSeek.getLayoutParams()).width = sliderSpace/2;
        ((LinearLayout.LayoutParams)offsetSeek.getLayoutParams()).width = sliderSpace/2;

        // At 1080 px and density 3 this gives 840 px, which is 280 dp and under the 350 dp cap, so
        // it stays 840.
        int seekBarWidth = screenSize.x-(density*80);//sliderWidth
        if(seekBarWidth/density>350)
            seekBarWidth=density*350;


       //seek bar
        LinearLayout.LayoutParams thresholdParams = (LinearLayout.LayoutParams)thresholdSeek.getLayoutParams();
        thresholdParams.width = seekBarWidth;
        thresholdSeek.setLayoutParams(thresholdParams);


        LinearLayout.LayoutParams fitParams = (LinearLayout.LayoutParams)fitButton.getLayoutParams();
        // The five top buttons share the width in sixths, as buttonMargin is 0.
        fitParams.width = (screenSize.x/6)-buttonMargin;
        fitButton.setLayoutParams(fitParams);

        LinearLayout.LayoutParams resetParams = (LinearLayout.LayoutParams)resetButton.getLayoutParams();
        resetParams.width = (screenSize.x/6)-buttonMargin;
        resetButton.setLayoutParams(resetParams);

        LinearLayout.LayoutParams undoParams = (LinearLayout.LayoutParams)undoButton.getLayoutParams();
        undoParams.width = (screenSize.x/6)-buttonMargin;
        undoButton.setLayoutParams(undoParams);

        LinearLayout.LayoutParams redoParams = (LinearLayout.LayoutParams)redoButton.getLayoutParams();
        redoParams.width = (screenSize.x/6)-buttonMargin;
        redoButton.setLayoutParams(redoParams);

        LinearLayout.LayoutParams shareParams = (LinearLayout.LayoutParams)shareButton.getLayoutParams();
        shareParams.width = (screenSize.x/6)-buttonMargin;
        shareButton.setLayoutParams(shareParams);

        LinearLayout.LayoutParams lassoParams = (LinearLayout.LayoutParams)lassoButton.getLayoutParams();
        // The five tool buttons share the width in fifths.
        lassoParams.width = (screenSize.x/5);
        lassoButton.setLayoutParams(lassoParams);

        LinearLayout.LayoutParams eraseParams = (LinearLayout.LayoutParams)eraseButton.getLayoutParams();
        eraseParams.width = (screenSize.x/5);
        eraseButton.setLayoutParams(eraseParams);

        LinearLayout.LayoutParams restoreParams = (LinearLayout.LayoutParams)restoreButton.getLayoutParams();
        restoreParams.width = (screenSize.x/5);
        restoreButton.setLayoutParams(restoreParams);

        LinearLayout.LayoutParams targetAreaParams = (LinearLayout.LayoutParams)targetAreaButton.getLayoutParams();
        targetAreaParams.width = (screenSize.x/5);
        targetAreaButton.setLayoutParams(targetAreaParams);

        LinearLayout.LayoutParams zoomParams= (LinearLayout.LayoutParams)zoomButton.getLayoutParams();
        zoomParams.width = (screenSize.x/5);
        zoomButton.setLayoutParams(zoomParams);
    }

    /**
     * Connects each button to its action. Tool buttons set mode for the magnifier before choosing
     * the tool; the zoom button leaves mode and tool as they are.
     */
    public void bindButtons()
    {
        fitButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fitImage();
            }
        });
        resetButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmReset();
            }
        });
        undoButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                undo();
            }
        });
        redoButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                redo();
            }
        });
        shareButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareImage();
            }
        });
        lassoButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mode=1;
                selectLasso();
            }
        });
        eraseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mode=1;
                selectErase();
            }
        });
        restoreButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mode=1;
                selectRestore();
            }
        });
        targetAreaButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mode=2;
                selectTargetArea();
            }
        });
        zoomButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectZoom();
            }
        });
    }

    /**
     * Looks up the file path for a media Uri from its DATA column, reading the first row; the
     * cursor is closed in finally even when a lookup throws.
     */
    public String getRealPath(Context context,Uri uri) {

        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }



    /**
     * Replaces the picture with one returned from another activity: request 2 carries a bitmap in
     * the "data" extra, and request 1 a content Uri that is decoded and rotated by its orientation
     * column. Both paths then rebuild every bitmap through reloadImage, which also clears history.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode != Activity.RESULT_CANCELED) {

            if (reqCode == 2 && resultCode == Activity.RESULT_OK) {

                //Returning from camera capture

                if (sourceBitmap != null)
                {
                    sourceBitmap.recycle();
                    sourceBitmap = null;
                }

                Bundle extras = data.getExtras();
                // The bitmap arrives directly in the intent extras, so no file is read for this
                // request.
                sourceBitmap = (Bitmap) extras.get("data");

                useStoredBitmap = false;

                fitImage();
                reloadImage();

            } else if (reqCode == 1 && resultCode == Activity.RESULT_OK) {


                //Returning from gallery pick

                Uri selectedImage = data.getData();
                // imagePath is worked out from the MediaStore DATA column for this Uri.
                imageUri = selectedImage;
                imagePath = getRealPath(EraserActivity.this, imageUri);
                try {

                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                        sourceBitmap = null;
                    }
                    if (originalBitmap != null) {
                        originalBitmap.recycle();
                        originalBitmap = null;
                    }
                    if (workBitmap != null) {
                        workBitmap.recycle();
                        workBitmap = null;
                    }

                    // openInputStream throws FileNotFoundException when the Uri cannot be opened,
                    // which the catch below handles by leaving the screen as it was.
                    sourceBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));

                    if(sourceBitmap==null)
                    {
                    }


                    Matrix matrix = new Matrix();
                    int orientation = -1;
                    System.out.println("dhaka before setBitMap");


                    // The ORIENTATION column holds degrees, and the bitmap is rotated by that
                    // amount. When the query returns no row, 0 is returned and nothing turns.
                    orientation = getExifOrientation(getBaseContext(), data.getData());
                    matrix.postRotate(orientation);

                    // A new bitmap is drawn through the rotation matrix with filtering on; at 90
                    // degrees width and height swap, so a 4000 by 3000 photo becomes 3000 by 4000.
                    sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

                    useStoredBitmap = false;
                    fitImage();
                    reloadImage();
                } catch (FileNotFoundException e) {
                    System.out.println("dhaka before FileNotFoundException");
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * This reads the media orientation column for the uri. It returns the first row's value, or 0
     * when there are no rows.
     */
    public static int getExifOrientation(Context context,Uri uri) {
        final String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                cursor.close();
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Resets imageView's zoom and pan; it is ignored while a gesture is in progress.
     */
    public void fitImage()
    {
        if(touchState !=0)
        {
            System.out.println("fitBtnClicked return");
            return;
        }
        imageView.resetZoom();
    }

    /**
     * Asks before discarding all edits. "No" only closes the dialog, while "Yes" clears history,
     * paints originalBitmap onto the working canvas and makes baseBitmap a fresh mutable copy of
     * it.
     */
    public void confirmReset()
    {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning!");
            builder.setMessage("Progress will be lost. Are you sure?");

        builder.setNeutralButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface di, int i)
            {
               di.cancel();
            }
        });

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                clearHistory();
                // The new baseBitmap is a copy, so later history merges draw on it and leave
                // originalBitmap, the source for restore strokes, as it is.
                workCanvas.drawBitmap(originalBitmap, 0, 0, null);
                if(baseBitmap!=null)
                {
                    baseBitmap.recycle();
                    baseBitmap = null;
                }
                baseBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);

                imageView.invalidate();
                undoButton.setEnabled(false);
                redoButton.setEnabled(false);
                // The threshold slider must not try to revert a fill that reset has removed.
                fillPending = false;
            }
        });
        builder.show();
    }

    /**
     * Empties all ten history lists together so that undo and redo indexes stay aligned.
     */
    public void clearHistory()
    {
        //clear arrays, disable undo
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoPoints.clear();
        redoPoints.clear();
        undoPaths.clear();
        brushWidths.clear();
        toolTypes.clear();
        redoPaths.clear();
        redoWidths.clear();
        redoTypes.clear();
        smoothRadii.clear();
        redoRadii.clear();
    }

    /**
     * Called when a new gesture begins, because redoing old entries on top of a new one would
     * replay them out of order.
     */
    public void clearRedoHistory()
    {
        //clear redo arrays, disable redo

        redoButton.setEnabled(false);
        redoPoints.clear();
        redoPaths.clear();
        redoWidths.clear();
        redoTypes.clear();
        redoRadii.clear();
    }

    /**
     * Builds shareBitmap and starts SaveAndOpenTask, showing the progress bar. With restore
     * active, the green overlay is taken off first so it isn't saved, then put back so the screen
     * looks the same.
     */
    public void shareImage()
    {
        if(touchState !=0)
        {
            System.out.println("shareBtnClicked return");
            return;
        }
        //prepare the result, then save it in the background and open the editor
        if(tool==2) //if restore
        {
            // With true, the history is replayed without the restore overlay and without
            // invalidating the view.
            redrawCanvas(true);
            prepareShareBitmap();
            // Same overlay as in redrawCanvas: original underneath, green tint at alpha 150,
            // current result on top.
            Bitmap currentSelection = workBitmap.copy(workBitmap.getConfig(), false);
            workCanvas.drawBitmap(originalBitmap, 0, 0, null);
            workCanvas.drawColor(Color.argb(150, 0, 255, 20));
            workCanvas.drawBitmap(currentSelection, 0, 0, null);
        }
        else {
            prepareShareBitmap();
        }
        progressBar.setVisibility(View.VISIBLE);
        // The share path always writes PNG, which keeps the transparency.
        saveAsJpeg = false;
        new SaveAndOpenTask().execute();
    }


    /**
     * This moves the newest entry of all five lists to the redo lists and rebuilds the canvas from
     * baseBitmap. Entries already merged into baseBitmap cannot come back.
     */
    public void undo()
    {
        if(touchState !=0)
        {
            System.out.println("undoBtnClicked return");
            return;
        }
        // After an undo the newest entry may no longer be the fill, so a threshold change must not
        // revert it.
        fillPending = false;
        //undo last line drawn, add to redo stack
        //if there are no lines left
        int undoSize = undoPaths.size();
        if(undoSize==0)
        {
            return;
        }
        // Moving the last entry leaves nothing to undo.
        if (undoSize == 1)
        {
            undoButton.setEnabled(false);
        }
        int lastIndex = (undoSize-1);
        redoPoints.add(undoPoints.remove(lastIndex));
        redoPaths.add(undoPaths.remove(lastIndex));
        redoTypes.add(toolTypes.remove(lastIndex));
        redoWidths.add(brushWidths.remove(lastIndex));
        redoRadii.add(smoothRadii.remove(lastIndex));
        if(!redoButton.isEnabled())
            redoButton.setEnabled(true);
        // The canvas is rebuilt from baseBitmap and the remaining entries; an entry already merged
        // into baseBitmap cannot be undone.
        redrawCanvas(false);
    }

    /**
     * Moves the newest redo entry back onto the undo lists and replays. Ignored during a gesture,
     * and it clears fillPending for the same reason undo does.
     */
    public void redo()
    {
        if(touchState !=0)
        {
            System.out.println("redoBtnClicked return");
            return;
        }
        fillPending = false;
        //move last entry from redo stack to undo, redraw
        int redoSize = redoPaths.size();
        if(redoSize==0)
        {
            return;
        }

        if (redoSize == 1)
        {
            redoButton.setEnabled(false);
        }
        int lastIndex = (redoSize-1);
        undoPoints.add(redoPoints.remove(lastIndex));
        undoPaths.add(redoPaths.remove(lastIndex));
        toolTypes.add(redoTypes.remove(lastIndex));
        brushWidths.add(redoWidths.remove(lastIndex));
        smoothRadii.add(redoRadii.remove(lastIndex));
        if(!undoButton.isEnabled())
            undoButton.setEnabled(true);
        redrawCanvas(false);
    }


    /**
     * Switches to the lasso: crosshair preview, lasso panel shown, brushView in mode 3.
     */
    public void selectLasso()
    {
        updateStrokePreview(70,2);
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.GONE);
        lassoContainer.setVisibility(View.VISIBLE);

        // tool is changed before redrawCanvas so its restore branch, which tests for tool 2, is
        // skipped and the tint goes away.
        if(tool==2) //if currently highlight
        {
            tool = 7;
            redrawCanvas(false);
        }
        panning = false;
        tool = 7;
        highlightTool(lassoButton);
        brushView.setMode(3);
        brushView.invalidate();
    }

    /**
     * Switches to erase and shows the width panel; leaving restore redraws without the overlay in
     * the same way as selectLasso.
     */
    public void selectErase()
    {
        updateStrokePreview((int)brushSize,1);
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        lassoContainer.setVisibility(View.GONE);
        if(tool==2) //if currently highlight
        {
            tool = 1;
            redrawCanvas(false);
        }
        panning = false;
        tool = 1;
        highlightTool(eraseButton);
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * Builds the preview image. Mode 1 is a red filled circle as wide as value, doubled on screens
     * below the large size class, so 70 becomes 140 px. Mode 2 is a fixed 70 px ring with
     * crosshair lines.
     */
    public void updateStrokePreview(int value,int mode)
    {
       Bitmap bitmap=null;
        switch(mode)
        {
            case 1:
                bitmap = Bitmap.createBitmap(value,value, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint=new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.argb(200, 255, 0, 0));
                canvas.drawCircle(value/2,value/2,value/2,paint);
                if(isLargeScreen(getApplicationContext())==false) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(2f, 2f);

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                break;
            case 2:
                bitmap = Bitmap.createBitmap(70,70, Bitmap.Config.ARGB_8888);
                Canvas crosshairCanvas = new Canvas(bitmap);
                Paint crosshairPaint=new Paint();
                crosshairPaint.setColor(Color.argb(200, 255, 0, 0));
                crosshairPaint.setStyle(Paint.Style.STROKE);
                crosshairPaint.setStrokeWidth(4);
                crosshairPaint.setAntiAlias(true);
                crosshairCanvas.drawCircle(35,35,33,crosshairPaint);

                crosshairPaint.setStrokeWidth(1);
                crosshairCanvas.drawLine(0,35,70,35,crosshairPaint);
                crosshairCanvas.drawLine(35,0,35,70,crosshairPaint);

                break;
        }
        strokePreview.setImageBitmap(bitmap);
        strokePreview.invalidate();
    }
    /**
     * The size bits of screenLayout are 3 for large and 4 for xlarge, so this is true for those
     * two classes.
     */
    public boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= 3;
    }

    /**
     * Switches to restore. On entering, it draws the original, a white veil at alpha 100 and the
     * current result on top, so erased areas show faintly; skipping this when already in restore
     * stops veils from piling up.
     */
    public void selectRestore()
    {
        updateStrokePreview((int)brushSize,1);
        if(tool!=2) //if not current
        {
            Bitmap currentSelection = workBitmap.copy(workBitmap.getConfig(), false);
            workCanvas.drawBitmap(originalBitmap, 0, 0, null);
            workCanvas.drawColor(Color.argb(100, 255, 255, 255));
            workCanvas.drawBitmap(currentSelection, 0, 0, null);
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        lassoContainer.setVisibility(View.GONE);
        panning = false;
        tool = 2;
        highlightTool(restoreButton);
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * Switches to the target flood-fill tool, clears fillPending so the slider cannot redo an
     * older fill, shows the threshold panel and drops the restore tint if needed.
     */
    public void selectTargetArea()
    {
        updateStrokePreview(70,2);
        fillPending = false;
        if(tool!=4) //if not current
        {
            fillPending = false;
        }
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.VISIBLE);
        lassoContainer.setVisibility(View.GONE);
        if(tool==2) //if currently highlight
        {
            tool = 4;
            redrawCanvas(false);
        }

        brushView.setMode(2);
        tool = 4;
        highlightTool(targetAreaButton);
        panning = false;
        brushView.invalidate();
    }

    /**
     * Only sets panning and the highlight; tool stays as it was, so the next tool button press
     * returns to drawing.
     */
    public void selectZoom()
    {
        panning = true;
        highlightTool(zoomButton);

        brushView.setMode(0);
        brushView.invalidate();
    }


    /**
     * Recycles the old display and working bitmaps and rebuilds them from sourceBitmap. baseBitmap
     * is a copy of the stored drawing when useStoredBitmap is set and that file decodes, else a
     * copy of originalBitmap. The working bitmap is a separate layer that starts equal to the
     * base. History is cleared and the erase tool selected.
     */
    public void reloadImage()
    {
        imageFitted = false;
        if(originalBitmap != null)
        {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if(workBitmap != null)
        {
            workBitmap.recycle();   workBitmap = null;
        }
        workCanvas = null;
        originalBitmap = fitToCanvas(true);

        if(useStoredBitmap)
        {
            //loading stored instance
            Bitmap savedDrawing = loadBitmapInternal();
            if(savedDrawing!=null)
            {
                baseBitmap = savedDrawing.copy(Bitmap.Config.ARGB_8888, true);
                savedDrawing.recycle();
            }
            else
                {
                baseBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true );
            }
        }
        else
            {
            baseBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true );
        }
        // The working bitmap is kept apart from baseBitmap so redrawCanvas can always start over
        // from the base.
        workBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        workCanvas = new Canvas(workBitmap);
        workCanvas.drawBitmap(baseBitmap, 0, 0, null);
        imageView.setImageBitmap(workBitmap);
        clearHistory();
        selectErase();
    }

    /**
     * Scales sourceBitmap to fit the canvas along its longer side. For 4000 by 3000 into a 1080
     * wide canvas: width 1080, height 810, scale 0.27. A result larger than the source in either
     * dimension returns the source as it is.
     */
    public Bitmap fitToCanvas(boolean scaleHigh)
    {
        float sourceWidth = sourceBitmap.getWidth();
        float sourceHeight = sourceBitmap.getHeight();
        Bitmap result = null;

        float newWidth ,newHeight;

        if(sourceWidth>sourceHeight)
        {
            newWidth = canvasWidth;
            newHeight = canvasWidth*sourceHeight/sourceWidth;
        }
        else
            {
            newHeight = canvasHeight;
            newWidth = canvasHeight*sourceWidth/sourceHeight;
        }

        //never scale up, use the source as it is
        if(newWidth>sourceWidth || newHeight>sourceHeight)
        {
            // The same object is returned, and imageFitted stays false, so sharing uses the
            // working bitmap at its own size.
            return sourceBitmap;
        }
        // The float sizes are cut to int, so 810.4 becomes 810.
        result = Bitmap.createBitmap((int)newWidth,(int)newHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(result);
        float scaleRatio = newWidth/sourceWidth;
        float newY = (newHeight-(sourceHeight*scaleRatio))/2.0f;
        Matrix newMatrix = new Matrix();

        // Apply a scale transform
        newMatrix.postTranslate(0, newY);
        // preScale puts the scale before the translate, so the source is scaled first and then
        // shifted by newY.
        newMatrix.preScale(scaleRatio, scaleRatio);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // And finally draw the bitmap
        tempCanvas.drawBitmap(sourceBitmap,newMatrix,paint);
        imageFitted = true;
        return result;
    }

    /**
     * Starts a stroke at the finger's position shifted up by offsetY and mapped into bitmap
     * pixels. With y 900, offsetY 250, a y translation of 50 and zoom 2, the bitmap y is (900 −
     * 250 − 50) / 2 = 300.
     */
    private void beginStroke(TouchImageView v,Bitmap drawTo, float x, float y)
    {
        float currZ = currentZoom();
        y -= offsetY;
        // A new gesture makes the redo entries stale, so they are dropped.
        if(redoPaths.size()>0) {
            clearRedoHistory();
        }

        PointF transForm = currentTransform();
        int drawX = (int)((x-transForm.x)/currZ);
        int drawY = (int)((y-transForm.y)/currZ);
        currentPath.moveTo(drawX, drawY);
        if(tool==7) //select
        {
            cursorX = drawX;
            cursorY = drawY;
        }
        // Dividing by zoom keeps the stroke the same on-screen width at any zoom.
        brushPixels = (int)(brushSize/currZ);
    }

    /**
     * Adds a line to the current path at the mapped point and counts moves up to moveLimit.
     */
    private void continueStroke(TouchImageView v,Bitmap drawTo, float x, float y)
    {
        if(moveCount<moveLimit)
        {
            moveCount++;
            if(moveCount==moveLimit)
                forceDrawing=true;
        }

        float currZ = currentZoom();
        y -= offsetY;
        PointF transForm = currentTransform();
        int drawX = (int)((x-transForm.x)/currZ);
        int drawY = (int)((y-transForm.y)/currZ);
        // Inside means strictly within the bitmap, so a point on row or column 0 does not count.
        if(touchedInside==false)
        {
            if(drawX >0 && drawX <drawTo.getWidth())
                if(drawY >0 && drawY <drawTo.getHeight())
                    touchedInside=true;
        }
        currentPath.lineTo(drawX, drawY);
    }

    /**
     * Pushes the current gesture onto the history lists. If the limit is reached, the oldest entry
     * is first merged into baseBitmap and removed from all five lists, so at most ten entries are
     * kept.
     */
    private void commitStroke()
    {
        if(undoPaths.size()>=historyLimit)
        {
            applyHistoryToBase(); //apply the first item on top of the baseBitmap
            undoPoints.remove(0);
            undoPaths.remove(0);
            toolTypes.remove(0);
            brushWidths.remove(0);
            smoothRadii.remove(0);
        }
        //undo stack is empty, therefore enable undo
        if(undoPaths.size()==0)
        {
            // When the list was empty before this push, undo becomes possible, and redo stays off
            // because it was cleared when the gesture began.
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        // Fill and color-replace gestures are both stored as pixel lists under type 6.
        if(tool==1)
            toolTypes.add(1);
        else if(tool==2)
            toolTypes.add(2);
        else if(tool==4 || tool==3)
            toolTypes.add(6);
        else if(tool==7)
            toolTypes.add(7);

        brushWidths.add(brushPixels);
        smoothRadii.add(smoothRadius);
        // The stored path and point vector are handed over and new ones made, so later gestures
        // cannot change a history entry.
        undoPaths.add(currentPath);
        currentPath = new Path();
        undoPoints.add(pendingPoints);
        pendingPoints = new Vector<Point>();
    }

    /**
     * Paints the whole current path again on each move, straight onto workCanvas, as a live
     * preview; redrawCanvas later replaces it with the replayed history.
     */
    private void drawStrokePreview()
    {
        Paint strokePaint = new Paint();
        BlurMaskFilter blur = new BlurMaskFilter(smoothRadius, BlurMaskFilter.Blur.NORMAL);
        strokePaint.setMaskFilter(blur);

        if(tool==1)
        {
            strokePaint.setStrokeWidth(brushPixels);
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);strokePaint.setStrokeCap(Paint.Cap.ROUND);
            // SRC writes the transparent color in place of the pixel; under normal blending a
            // transparent paint would leave the image unchanged.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        else if(tool==2)
        {
            strokePaint.setStrokeWidth(brushPixels);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);strokePaint.setStrokeCap(Paint.Cap.ROUND);

            // The shader samples originalBitmap at the same coordinates, so a restore stroke
            // paints the original pixels back under its path.
            BitmapShader shader = new BitmapShader(originalBitmap, TileMode.REPEAT, TileMode.REPEAT);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setShader(shader);
        }
        workCanvas.drawPath(currentPath, strokePaint);
        imageView.invalidate();
    }

    /**
     * Keeps only the part of the working bitmap inside the lasso path. The bitmap is copied and
     * then cleared, the path is filled with an opaque default paint as a mask, and the copy is
     * drawn back with SRC_IN, so pixels outside the path end up transparent.
     */
    private void applyLassoClip()
    {
        Bitmap cacheBitmap = workBitmap.copy(workBitmap.getConfig(), true);
        Canvas tempCanvas = new Canvas(cacheBitmap);
        tempCanvas.drawBitmap(workBitmap,0,0,null);

        workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        workCanvas.drawPath(currentPath, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        workCanvas.drawBitmap(cacheBitmap, 0, 0, maskPaint);
        imageView.invalidate();
    }

    /**
     * Maps a tap to bitmap pixels using topOffset rather than offsetY and starts a fill there. A
     * tap outside the bitmap returns with fillPending false; otherwise it records the seed and
     * runs a first fill with nothing to revert.
     */
    private void floodFillAt (float x, float y)
    {
        Log.e("appply","flood fill");
        fillPending = false;
        float currentZoom = currentZoom();
        y -= topOffset; //target cursor offset
        PointF transForm = currentTransform();
        int drawX = (int)((x-transForm.x)/currentZoom);
        int drawY = (int)((y-transForm.y)/currentZoom);
        //find px color
        if(drawX<0 || drawX>=workBitmap.getWidth())
            return;
        if(drawY<0 || drawY>=workBitmap.getHeight())
            return;
        fillPending = true;
        seedX = drawX;
        seedY = drawY;
        thresholdPending = false;
        floodFillWithProgress();
    }

    /**
     * Makes every pixel in the image that is close to the tapped color transparent, not only the
     * connected ones, and commits the changed pixels as one type 6 entry.
     */
    private void replaceColorAt(float x, float y) {
        fillPending = false;
    float currentZoom = currentZoom();
    y -= topOffset; //target cursor offset
    PointF transForm = currentTransform();
    int drawX = (int)((x-transForm.x)/currentZoom);
    int drawY = (int)((y-transForm.y)/currentZoom);
        //find px color
    if(drawX<0 || drawX>=workBitmap.getWidth())
        return;
    if(drawY<0 || drawY>=workBitmap.getHeight())
        return;
    // A tap on an already transparent pixel does nothing, because colorsSimilar never matches
    // transparent.
    if(workBitmap.getPixel(drawX, drawY)==Color.TRANSPARENT)
        return;

    seedX = drawX;seedY = drawY;
        replaceColor(workBitmap, workBitmap.getPixel(drawX,drawY),Color.TRANSPARENT);
        // An entry is committed only if some pixel changed, so a replace with no match leaves
        // history as it was.
        if(pendingPoints.size()!=0)
        {
            fillPending = true;
            if(redoPaths.size()>0) {
                clearRedoHistory();
            }
            Log.e("come from","apply replace color");
            commitStroke();
        }
    }

    /**
     * This merges only entry 0, the oldest, into baseBitmap, using the same drawing rules as
     * redrawCanvas. The caller then removes that entry from all five lists.
     */
    public void applyHistoryToBase()
    {
        // The merge draws on a canvas over baseBitmap, so the oldest gesture becomes part of the
        // picture that every later replay starts from.
        Canvas baseCanvas = new Canvas(baseBitmap);

       for(int j=0;j<1;j++)
       {
        //get the path properties
        int pathWidth = brushWidths.get(j);
        int pathType = toolTypes.get(j);
        //set up brush
        Paint touchPaint = new Paint();
        touchPaint.setMaskFilter(new BlurMaskFilter(smoothRadii.get(j), BlurMaskFilter.Blur.NORMAL));
        if(pathType==1)
        {
            touchPaint.setColor(Color.TRANSPARENT);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);
            touchPaint.setStrokeJoin(Paint.Join.ROUND);
            touchPaint.setStrokeCap(Paint.Cap.ROUND);
            touchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            touchPaint.setStrokeWidth(pathWidth);
            baseCanvas.drawPath(undoPaths.get(j), touchPaint);
        }
        else if(pathType==2)
        {
            touchPaint.setStrokeWidth(pathWidth);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);
            touchPaint.setStrokeJoin(Paint.Join.ROUND);
            touchPaint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader shader = new BitmapShader(originalBitmap, TileMode.REPEAT, TileMode.REPEAT);
            touchPaint.setColor(Color.WHITE);
            touchPaint.setShader(shader);
            baseCanvas.drawPath(undoPaths.get(j), touchPaint);
        }
        else if(pathType==7)
        {
            // The lasso clip is applied to baseBitmap in the same way as applyLassoClip applies it
            // to the working bitmap.
            Bitmap currentSelection = baseBitmap.copy(baseBitmap.getConfig(), true);
            Canvas tempCanvas = new Canvas(currentSelection);
            tempCanvas.drawBitmap(baseBitmap, 0, 0, null);
            baseCanvas = new Canvas(baseBitmap);
            baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            baseCanvas.drawPath(undoPaths.get(j), maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            baseCanvas.drawBitmap(currentSelection, 0, 0, maskPaint);
        }
        else if(pathType==6)
        {
            // A pixel-list entry is replayed by making each recorded pixel transparent again.
            Vector<Point> vectorPoints = undoPoints.get(j);
            Point currentPoint;
            for(int i=0;i<vectorPoints.size();i++)
            {
                currentPoint = vectorPoints.get(i);
                baseBitmap.setPixel(currentPoint.x, currentPoint.y, Color.TRANSPARENT);
            }
        }
    }
    }

    /**
     * Rebuilds the working bitmap by clearing it, drawing baseBitmap and replaying each history
     * entry in order with its stored width, type and blur radius. With false and restore active,
     * the green overlay is added and the view invalidated; with true the plain result is left for
     * saving and nothing is invalidated.
     */
    public void redrawCanvas(boolean incrementHighlight)
    {
        // CLEAR empties the bitmap first, so transparent areas of the base stay transparent rather
        // than showing the old frame.
        workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        workCanvas.drawBitmap(baseBitmap, 0, 0, null);

        for(int i=0;i<undoPaths.size();i++)
        {
            int pathWidth = brushWidths.get(i);
            int pathType = toolTypes.get(i);
            //set up brush
            Paint touchPaint = new Paint();
            touchPaint.setMaskFilter(new BlurMaskFilter(smoothRadii.get(i), BlurMaskFilter.Blur.NORMAL));

            if(pathType==1)
            {
                touchPaint.setColor(Color.TRANSPARENT);
                touchPaint.setStyle(Paint.Style.STROKE);
                touchPaint.setAntiAlias(true);
                touchPaint.setStrokeJoin(Paint.Join.ROUND);
                touchPaint.setStrokeCap(Paint.Cap.ROUND);
                touchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                touchPaint.setStrokeWidth(pathWidth);
                workCanvas.drawPath(undoPaths.get(i), touchPaint);
            }
            else if(pathType==2)
            {
                touchPaint.setStrokeWidth(pathWidth);
                touchPaint.setStyle(Paint.Style.STROKE);
                touchPaint.setAntiAlias(true);
                touchPaint.setStrokeJoin(Paint.Join.ROUND);
                touchPaint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader shader = new BitmapShader(originalBitmap, TileMode.REPEAT, TileMode.REPEAT);
                touchPaint.setColor(Color.WHITE);
                touchPaint.setShader(shader);
                workCanvas.drawPath(undoPaths.get(i), touchPaint);
            }
            else if(pathType==7)
            {
                Bitmap currentSelection = workBitmap.copy(workBitmap.getConfig(), true);
                Canvas tempCanvas = new Canvas(currentSelection);
                tempCanvas.drawBitmap(workBitmap, 0, 0, null);
                Canvas maskCanvas = new Canvas(workBitmap);
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint maskPaint = new Paint();
                maskCanvas.drawPath(undoPaths.get(i), maskPaint);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskCanvas.drawBitmap(currentSelection, 0, 0, maskPaint);
            }
            else if(pathType==6)
            {
                Vector<Point> vectorPoints = undoPoints.get(i);
                Point currentPoint;
                for(int j=0;j<vectorPoints.size();j++)
                {
                    currentPoint = vectorPoints.get(j);
                    workBitmap.setPixel(currentPoint.x, currentPoint.y, Color.TRANSPARENT);
                }
            }
        }
        // With false and restore active, the original is drawn under a green tint at alpha 150
        // with the current result on top, so the erased parts show as the area to paint back.
        if(incrementHighlight==false)
        {
            if(tool==2)
            {
                Bitmap currentSelection = workBitmap.copy(workBitmap.getConfig(), false);
                workCanvas.drawBitmap(originalBitmap, 0, 0, null);
                workCanvas.drawColor(Color.argb(150, 0, 255, 20));
                workCanvas.drawBitmap(currentSelection, 0, 0, null);
            }

            imageView.invalidate();
        }
    }

    /**
     * Undoes the newest entry if it is a pixel list: each recorded pixel gets originalBitmap's
     * color back and the entry is removed from all five lists. Any other entry type is left alone.
     */
    public void revertLastPixelEdit()
    {
        int undoSize = undoPaths.size();
        int lastIndex = (undoSize-1);
        if(toolTypes.get(lastIndex)==6) {
            Vector<Point> vectorPoints = undoPoints.get(lastIndex);
            Point currentPoint;
            for (int j = 0; j < vectorPoints.size(); j++) {
                currentPoint = vectorPoints.get(j);
                workBitmap.setPixel(currentPoint.x, currentPoint.y, originalBitmap.getPixel(currentPoint.x,currentPoint.y));
            }
            undoPoints.remove(lastIndex);undoPaths.remove(lastIndex);
            toolTypes.remove(lastIndex);brushWidths.remove(lastIndex);smoothRadii.remove(lastIndex);
        }
    }

    /**
     * Shows the new brush size on the cursor; the value drawn with comes from brushPixels at
     * stroke start.
     */
    public void updateBrushRadius()
    {
        brushView.radius = (brushSize/2.0f);
        brushView.invalidate();
    }

    /**
     * Moves the cursor by the change in offset, so going from 250 to 300 shifts centerY down by
     * 50, then stores the new offset.
     */
    public void updateBrushOffset()
    {
        float yChange = (offsetY - brushView.offset);
        brushView.centerY += yChange;
        brushView.offset = offsetY;
        brushView.invalidate();
    }

    /**
     * Places the cursor at the touch point and passes brushView the current offset and radius,
     * half of brushSize.
     */
    public void updateBrushCursor(float x, float y)
    {

        brushView.offset=offsetY;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.radius = (brushSize/2.0f);
        brushView.invalidate();
    }

    /**
     * Writes the bitmap into a "Background" folder under external storage, named from the current
     * time, and returns the PNG file, or null when it can't be opened.
     */
    public File saveBitmapToFile (Bitmap bmp, int mode)
    {
        File file = null;
        // mkdir creates only the last folder, and its result is not checked here.
        File directory = new File(Environment.getExternalStorageDirectory(),"Background");
        directory.mkdir();
        Calendar calendar = Calendar.getInstance();
        // Month, day, year, hour, minute and second are joined without padding or separators, and
        // Calendar.MONTH counts from 0.
        String now = toText(calendar.get(Calendar.MONTH))+toText(calendar.get(Calendar.DATE))+""+toText(calendar.get(Calendar.YEAR))+""+toText(calendar.get(Calendar.HOUR_OF_DAY))+toText(calendar.get(Calendar.MINUTE))+toText(calendar.get(Calendar.SECOND));
        FileOutputStream fileOutputStream = null;
        // Mode 2 writes a JPEG and then also falls through to write a PNG with the same name. The
        // returned file is the PNG, or null if the JPEG step throws or the PNG can't be opened.
        if(mode==2)
        {
            try
            {
                File jpgFile = new File(directory, now + ".jpg");
                fileOutputStream = new FileOutputStream(jpgFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return file;
            }
        }
        file = new File(directory, now + ".png");
        try
        {
            fileOutputStream = new FileOutputStream(file);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        try
        {
            fileOutputStream.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            fileOutputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return file;
    }

    public String toText(int i)
    {
        return String.valueOf(i);
    }

    /**
     * Flattens the bitmap onto opaque white so that transparent areas turn white in formats
     * without alpha.
     */
    public Bitmap copyOnWhite (Bitmap input)
    {
        Bitmap opaqueBmp = Bitmap.createBitmap(input.getWidth(),input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(opaqueBmp);
        opaqueBmp.eraseColor(Color.argb(255, 255, 255, 255));
        tempCanvas.drawBitmap(input, 0, 0, null);
        return opaqueBmp;
    }

    /**
     * Scanline flood fill from the seed. Each queued point is filled westward and then eastward
     * along its row while pixels stay within threshold of targetColor, queueing similar pixels
     * above and below. Each filled pixel gets replacementColor and is recorded in pendingPoints.
     */
    private void floodFill(Bitmap image, Point node, int targetColor, int replacementColor)
    {
        // A transparent seed fills nothing and clears fillPending, so floodFillWithProgress
        // commits no entry.
        if(targetColor==Color.TRANSPARENT)
        {
            fillPending = false;
            return;
        }
        Queue<Point> queue = new LinkedList<Point>();
        queue.add(node);
        while (queue.size()>0)
        {
            Point n = queue.poll();
            // A point can be queued more than once; if an earlier run already filled it, it is no
            // longer similar and is skipped.
            if (!colorsSimilar(image.getPixel(n.x,n.y), targetColor))
                continue;
            // east is made from the seed's x before the west loop moves n.x, so the east run
            // starts one pixel right of the seed.
            Point east = new Point(n.x +1, n.y);
            while (n.x >=0 && this.colorsSimilar(image.getPixel(n.x, n.y), targetColor))
            {
                image.setPixel(n.x, n.y, replacementColor);
                pendingPoints.add(new Point(n.x,n.y));
                if (n.y>0 && this.colorsSimilar(image.getPixel(n.x,n.y-1), targetColor))
                    queue.add(new Point(n.x,n.y-1));
                if (n.y<(image.getHeight()-1) && this.colorsSimilar(image.getPixel(n.x,n.y+1), targetColor))
                    queue.add(new Point(n.x,n.y+1));

                n.x -=1;
            }

            while (east.x<image.getWidth() && this.colorsSimilar(image.getPixel(east.x,east.y), targetColor))
            {
                image.setPixel(east.x,east.y,replacementColor);
                pendingPoints.add(new Point(east.x,east.y));
                if (east.y >0 && this.colorsSimilar(image.getPixel(east.x,east.y-1), targetColor))
                    queue.add(new Point(east.x,east.y-1));
                if (east.y <(image.getHeight()-1) && this.colorsSimilar(image.getPixel(east.x,east.y+1), targetColor))
                    queue.add(new Point(east.x,east.y+1));

                east.x +=1;
            }
        }
    }

    /**
     * Scans every pixel of the image column by column and replaces each one within threshold of
     * currentColor, whether connected or not, recording each in pendingPoints; a 1080 by 810 image
     * means about 875,000 getPixel calls.
     */
    public void replaceColor(Bitmap image, int currentColor, int replacementColor)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        for(int x=0;x<width;x++)
        {
            for(int y=0;y<height;y++)
            {
                if(colorsSimilar(image.getPixel(x, y), currentColor))
                {
                    image.setPixel(x, y, replacementColor);
                    pendingPoints.add(new Point(x,y));
                }
            }
        }
        Log.e("invalidate","occur");
        imageView.invalidate();
    }

    /**
     * Compares only red, green and blue, each within threshold; alpha is ignored, and transparent
     * on either side is never similar. At threshold 25, (200,100,50) and (220,110,40) differ by
     * 20, 10 and 10 and match, but a red of 230 differs by 30 and does not.
     */
    public boolean colorsSimilar(int colorA, int colorB)
    {
        if(colorA==Color.TRANSPARENT || colorB==Color.TRANSPARENT)
            return false;
        if(colorA==colorB)
            return true;
        boolean similar = true;

        // Any pair exactly equal returned true above, so only differing colors reach the channel
        // test.
        int diffRed = Math.abs(Color.red(colorA)-Color.red(colorB));
        int diffGreen = Math.abs(Color.green(colorA)-Color.green(colorB));
        int diffBlue = Math.abs(Color.blue(colorA)-Color.blue(colorB));

        if(diffRed>threshold || diffGreen>threshold || diffBlue>threshold)
            similar=false;
        return similar;
    }

    public float currentZoom()
    {
        return imageView.getCurrentZoom();
    }

    public PointF currentTransform()
    {
        return imageView.getTransForm();
    }

    /**
     * Builds shareBitmap. If the image was downscaled, a white layer is punched out by the working
     * bitmap stretched to full size with DST_OUT, giving a mask of the erased areas, and that mask
     * then punches the same areas out of sourceBitmap. A pixel erased in the working bitmap (alpha
     * 0) gives mask alpha 255 and share alpha 0, while a kept pixel keeps its full-resolution
     * source color.
     */
    private void prepareShareBitmap()
    {
        if(imageFitted)
        {
            Bitmap scaledBMP = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas scaleCanvas = new Canvas(scaledBMP);
            Paint scalePaint = new Paint();
            scalePaint.setColor(Color.argb(255, 255, 255, 255));

            Rect src = new Rect (0,0,workBitmap.getWidth(),workBitmap.getHeight());
            Rect dst = new Rect (0,0,sourceBitmap.getWidth(),sourceBitmap.getHeight());
            scaleCanvas.drawRect(dst, scalePaint);
            scalePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            scaleCanvas.drawBitmap(workBitmap, src, dst, scalePaint);
            shareBitmap=null;
            shareBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas cutOut = new Canvas(shareBitmap);
            cutOut.drawBitmap(sourceBitmap, 0, 0, null);
            Paint scaledPaint = new Paint();
            scaledPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            cutOut.drawBitmap(scaledBMP, 0, 0, scaledPaint);
        }
        else
            {
            shareBitmap=null;
            // Without downscaling the working bitmap already has the source's size, so a mutable
            // copy is the result.
            shareBitmap = workBitmap.copy(workBitmap.getConfig(), true);

        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        System.out.println("dhaka:onStop");
    }

    //Called before a device's configuration changes, or the running Activity is killed to free up memory.
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Nothing is added to outState, so edits are not saved through the bundle.
        super.onSaveInstanceState(outState);
        System.out.println("dhaka:onSaveInstanceState");
    }

    /**
     * Runs a flood fill at seedX,seedY on the main thread after a 100 ms delay, with the threshold
     * panel hidden, the slider disabled and the window taking no touches. If the fill changed
     * pixels it becomes a new history entry. Another 100 ms later the controls come back, with the
     * panel shown again only if the target tool is still active.
     */
    private void floodFillWithProgress()
    {
        thresholdContainer.setVisibility(View.GONE);
        getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);
        thresholdSeek.setEnabled(false);
        //delay floodfill
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(thresholdPending) {
                    Log.e("async", "exceute for thresold change");
                    // The newest entry is the previous fill, so its pixels get their original
                    // colors back before refilling with the new threshold.
                    revertLastPixelEdit();
                }
                floodFill(workBitmap,new Point(seedX,seedY),workBitmap.getPixel(seedX,seedY),Color.TRANSPARENT);
                // floodFill cleared fillPending when the seed was transparent, so no empty entry
                // is committed.
                if(fillPending)
                {
                    Log.e("come from","apply flood with progressbar");
                    commitStroke();
                    clearRedoHistory();
                    undoButton.setEnabled(true);redoButton.setEnabled(false);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        Log.e("async","handler");
                        // The panel comes back only for the target tool, as the user may have
                        // switched tools during the delay.
                        if(tool==4)
                            thresholdContainer.setVisibility(View.VISIBLE);
                        thresholdSeek.setEnabled(true);
                        getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                },100);
            }
        }, 100);
    }

    /**
     * Writes the bitmap as PNG to the app-private file that loadBitmapInternal reads; errors are
     * only logged.
     */
    public void saveBitmapInternal(Bitmap input)
    {
        System.out.println("dhaka saveBitmapToInternalStorage");
        try
        {
            FileOutputStream fileOutputStream = openFileOutput("BITMAP_EDITED",Context.MODE_PRIVATE);
            input.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            System.out.println("dhaka FileNotFoundException");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println("dhaka IOException");
        }
    }

    /**
     * Decodes that private file, or returns null if it is missing or cannot be read; reloadImage
     * then falls back to a copy of originalBitmap.
     */
    public Bitmap loadBitmapInternal()
    {
        System.out.println("dhaka gatBmEditedfromInternalStorage");
        Bitmap bitmap;
        try
        {
            FileInputStream fis = openFileInput("BITMAP_EDITED");
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            System.out.println("dhaka FileNotFoundException");
            return null ;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println("dhaka IOException");
            return null;
        }
    }

    /**
     * Kept in the order erase, target, lasso, restore, zoom, matching toolLabels.
     */
    ImageView [] toolIcons = new ImageView[5];
    TextView [] toolLabels = new TextView[5];
    SeekBar smoothSeek=null;SeekBar widthSeek =null;SeekBar thresholdSeek=null;

    /**
     * Colors the icon and label of the matching tool with the accent color and all the others
     * white, matching icons by reference.
     */
    public void highlightTool(ImageView iconImage)
    {
        for(int i=0;i<toolIcons.length;i++)
        {
            if(toolIcons[i] == iconImage)
            {
                toolIcons[i].setColorFilter( ContextCompat.getColor(this, R.color.colorAccent));
                toolLabels[i].setTextColor(getResources().getColor(R.color.colorAccent));
            }
            else
                {
                toolIcons[i].setColorFilter( ContextCompat.getColor(this, R.color.white));
                toolLabels[i].setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Shows and loads the banner only when AdPolicy.canShowAds returns true for this activity;
     * otherwise the banner row is hidden. Load errors are only logged.
     */
    private void setupBanner() {
        LinearLayout containerBanner = findViewById(R.id.bannerLayout);
        if(AdPolicy.canShowAds(this)) {
            containerBanner.setVisibility(View.VISIBLE);
            bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(bannerAd);
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            bannerAd.setAdListener(adListener);
            bannerAd.loadAd();
        } else {
            containerBanner.setVisibility(View.GONE);
        }
    }

    private void showInterstitial() {
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Starts loading an interstitial at setup and again after each dismissal, so one can be ready
     * for the next save.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    //Perform any final cleanup before an activity is destroyed
    @Override
    protected void onDestroy()
    {
        // On destroy the plain result is replayed without the restore overlay and saved to private
        // storage before the ads are destroyed and every bitmap recycled; the save must come
        // before recycling workBitmap.
        super.onDestroy();
        System.out.println("dhaka:onDestroy");

        redrawCanvas(true);
        saveBitmapInternal(workBitmap);
        if(bannerAd != null) {
            bannerAd.destroy();
        }

        if(interstitialAd != null) {
            interstitialAd.destroy();
        }

        if(baseBitmap!=null)
        {
            baseBitmap.recycle();baseBitmap=null;
        }
        if(sourceBitmap!=null)
        {
            sourceBitmap.recycle();sourceBitmap=null;
        }
        if(originalBitmap!=null)
        {
            originalBitmap.recycle();originalBitmap=null;
        }
        if(workBitmap!=null)
        {
            workBitmap.recycle();workBitmap=null;
        }
        if(shareBitmap!=null)
        {
            shareBitmap.recycle();shareBitmap=null;
        }
    }


}
