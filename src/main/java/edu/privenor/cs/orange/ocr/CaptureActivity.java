/*
 * An Android activity that shows a camera preview, runs Tesseract OCR on frames through a
 * CaptureHandler, and checks the digits it reads against draw results passed in the launching
 * Intent. onCreate turns the Intent extras into either totoEntry or fourDResult, chosen by isToto,
 * seeds preferences on first launch, and wires drag-to-resize handling onto the viewfinder.
 * onResume reloads preferences and then takes one of two paths. If no engine exists, or the
 * language or engine mode changed, it replaces baseApi and starts an OcrInitTask; otherwise it
 * calls resumeOCR, which configures the engine and opens the camera if a surface already exists.
 * Continuous results go to handleOcrContinuousDecode, which pauses through captureResult and
 * renders the match in handleOcrDecode. The OK and Restart buttons then either return
 * lastScannedText to the caller or add it to rejectedResults and resume scanning.
 */
package edu.privenor.cs.orange.ocr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.fourd.result.FourDResult;
import app.fourd.result.ResultUtils;
import app.toto.result.TotoEntry;
import app.toto.result.TotoUtil;
import app.ads.util.StringHelper;
import app.lottery.ui.CloseActivityListener;
import app.ocr.language.helper.LanguageHelper;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.googlecode.tesseract.android.TessBaseAPI.PageSegMode;
import com.qualara.sgptoto4d.R;

import ocr.capture.engine.core.support.BeepManager;
import ocr.capture.engine.core.support.CaptureHandler;
import ocr.capture.engine.core.support.DecodeFlags;
import ocr.capture.engine.core.support.OcrInitTask;
import ocr.capture.engine.core.support.OcrResult;
import ocr.capture.engine.core.support.ViewfinderResult;
import ocr.capture.engine.core.support.camera.CameraManager;

import edu.privenor.cs.orange.ocr.camera.ShutterButton;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Registered as the preview SurfaceHolder's callback, so the surfaceCreated and surfaceDestroyed
 * callbacks keep hasSurface current for resumeOCR and onPause.
 */
public final class CaptureActivity extends Activity implements
    SurfaceHolder.Callback, ShutterButton.OnShutterButtonListener {

  public static final String TAG = CaptureActivity.class.getSimpleName();
  /**
   * onResume drops a non-zero engineMode back to 0 when the language code is not in this array, so
   * with only "eng" listed, every other language runs in mode 0.
   */
  public static final String[] CUBE_SUPPORTED_LANGUAGES = {"eng"};
  /**
   * Languages that force engineMode to 1 in onResume; this check runs before the
   * CUBE_SUPPORTED_LANGUAGES fallback.
   */
  public static final String[] CUBE_REQUIRED_LANGUAGES = { "ara" };

  /**
   * Null until initCamera builds it after the camera opens; onPause, stopDecoding and resumeOCR
   * test for null before using it.
   */
  public CaptureHandler handler;               // for OCR
  public CameraManager cameraManager;      // for OCR
  public ViewfinderView viewfinderView;   // for OCR

  public SurfaceView surfaceView;
  public SurfaceHolder surfaceHolder;

  public TextView statusViewBottom;
  public TextView statusViewTop;
  public TextView ocrResultView;
  public CheckBox scanSys7CheckBox;
  public View cameraButtonView;
  public View resultView;

  /**
   * Set by both decode handlers and cleared by resetStatusView; captureResult renders it, or shows
   * a failure toast and resumes scanning when it is null.
   */
  public OcrResult lastResult;
  public Bitmap lastBitmap;
  /**
   * True between surfaceCreated and surfaceDestroyed. It decides whether resumeOCR opens the
   * camera at once or leaves that to surfaceCreated, and whether onPause removes this activity as
   * the surface callback.
   */
  public boolean hasSurface;
  public BeepManager beepManager;

  /**
   * Null means no engine exists yet, which makes onResume initialise one; a replaced engine is
   * ended in onResume, and the last one is ended in onDestroy.
   */
  public TessBaseAPI baseApi;
  public String sourceLanguageCodeOcr; // ISO 639-3 language code indicating the default recognition language.
  public String sourceLanguageReadable; // Name of the language for the default recognition language, for example, "English".

  /**
   * Overwritten in onResume from the preference, then again in resumeOCR from isToto and isSys7
   * whenever an engine exists.
   */
  public int pageSegMode = PageSegMode.PSM_AUTO_OSD;
  /**
   * Holds 0, 1 or 2, the position of the chosen label in R.array.ocrenginemodes;
   * getOcrEngineModeName maps it back to that label.
   */
  public int engineMode = 0;
  public String characterBlacklist;
  public String characterWhitelist;
  /**
   * Read from preferences in onResume and forced off for engine modes 1 and 2; onKeyDown uses it
   * to decide whether the camera key captures the last result or decodes a single frame.
   */
  public boolean isContinuousModeActive; // True when ContinuousPreview-mode is on, False when non-continuous mode is on
  public SharedPreferences sharedPreferences;

  public ProgressDialog dialog;
  public ProgressDialog indeterminateDialog;
  /**
   * Set false before an engine is initialised and true in resumeOCR; surfaceCreated opens the
   * camera only while it is true.
   */
  public boolean isEngineReady;
  /**
   * True while a captured result is on screen; in that state the back key resumes scanning instead
   * of finishing the activity.
   */
  public boolean isPaused;

  /**
   * The last formatted text that triggered a capture, used to skip repeat captures of the same
   * reading; gotCorrectResult returns it as the "result" extra.
   */
  public String lastScannedText = "";
  /**
   * Texts the user rejected with the Restart button; continuous decoding never captures them again
   * while this instance lives, because nothing in this class removes entries.
   */
  public Set<String> rejectedResults = new HashSet<>();
  public boolean isToto = false; // True if doing TOTO, otherwise 4D
  public TotoEntry totoEntry = null;
  public FourDResult fourDResult = null;
  /**
   * Once a match sets it, nothing here clears it, so both the back key and the OK button then add
   * the SHOW_AD extra.
   */
  public boolean hasWon = false;
  /**
   * When true, the result header appends a day label after the draw date.
   */
  public boolean isLatestDate = false;
  public String statusText = "";
  /**
   * Toggled by the checkbox in isToto mode; it selects the framing rectangle, the page
   * segmentation mode and the isSys7 argument of TotoUtil.formatNumbers.
   */
  public boolean isSys7 = false;

  /**
   * Static, so its value outlives a single activity instance; if the package lookup below throws,
   * it keeps whatever value it already held.
   */
  public static boolean isFirstLaunch;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Request permissions for CAMERA
    if (checkSelfPermission(Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {

      // Request code 100 is matched in onRequestPermissionsResult, which finishes the activity
      // whatever the answer; onCreate does not wait for the answer and carries on building the
      // screen.
      requestPermissions(new String[] {Manifest.permission.CAMERA}, 100);
    }

    // Retrieve the custom app data
    Intent intent = getIntent();
    // The constant sits on the left of equals, so a missing CAPTURE_TYPE extra yields false and
    // selects the fourDResult path; the same holds for IS_LATEST_DATE.
    isToto = ("TOTO".equals(intent.getStringExtra("CAPTURE_TYPE")));
    isLatestDate = ("YES".equals(intent.getStringExtra("IS_LATEST_DATE")));
    String drawDate = intent.getStringExtra("DATE");
    // Without a DATE extra neither totoEntry nor fourDResult is built and statusText stays at its
    // initial value.
    if (drawDate != null) {
      if (isToto) {
        statusText = "Scan & check TOTO on " + drawDate;
        String dateKey = intent.getStringExtra("DATE_KEY");
        Vector<String> numbers = StringHelper.splitByComma(intent.getStringExtra("WINNING_NUMBERS"));
        String bonusNumber = intent.getStringExtra("ADDITIONAL_NUMBER");
        totoEntry = new TotoEntry(numbers, bonusNumber, drawDate, dateKey, "", "");
      } else {
        statusText = "Scan & check 4D on " + drawDate;
        String firstPrize = intent.getStringExtra("FIRST_PRIZE");
        String secondPrize = intent.getStringExtra("SECOND_PRIZE");
        String thirdPrize = intent.getStringExtra("THIRD_PRIZE");
        Vector<String> starters = StringHelper.splitByComma(intent.getStringExtra("STARTER_PRIZES"));
        Vector<String> consolations = StringHelper.splitByComma(intent.getStringExtra("CONSOLATION_PRIZES"));
        fourDResult = new FourDResult(firstPrize, secondPrize, thirdPrize, starters, consolations, drawDate);
      }
    }

    // Detect the first launch
    try {
      int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      int lastHelpVersion = prefs.getInt("preferences_help_version_shown", 0);
      // A missing "preferences_help_version_shown" key reads as 0, which counts as a first launch.
      isFirstLaunch = (lastHelpVersion == 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.w(TAG, e);
    }

    // Initialize default values
    if (isFirstLaunch) {
      // Each edit is committed synchronously, so the values are stored before onResume reads these
      // keys back.
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
      sharedPreferences.edit().putBoolean("preference_capture_continuous", true).commit();
      sharedPreferences.edit().putString("sourceLanguageCodeOcrPref", "eng").commit();
      sharedPreferences.edit().putString("preference_ocr_engine_mode", "Tesseract").commit();
      sharedPreferences.edit().putBoolean("preferences_auto_focus", true).commit();
      sharedPreferences.edit().putBoolean("preferences_disable_continuous_focus", true).commit();
      sharedPreferences.edit().putBoolean("preferences_play_beep", false).commit();
      SharedPreferences.Editor editor = sharedPreferences.edit();
      LanguageHelper.loadLanguage("eng");
      editor.putString("preference_character_blacklist", "").commit();
      sharedPreferences.edit().putString("preference_character_whitelist", LanguageHelper.defaultWhitelist("eng")).commit();
      sharedPreferences.edit().putString("preference_page_segmentation_mode", "Auto").commit();
      sharedPreferences.edit().putBoolean("preferences_reverse_image", false).commit();
      sharedPreferences.edit().putBoolean("preference_toggle_light", false).commit();
    }

    // Set content view
    getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);    
    // requestWindowFeature has to run before setContentView; Android throws if a window feature is
    // requested after content has been added.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    setContentView(R.layout.capture);

    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    cameraButtonView = findViewById(R.id.camera_button_view);
    resultView = findViewById(R.id.result_view);

    // Set status text views
    statusViewBottom = (TextView) findViewById(R.id.status_view_bottom);
    registerForContextMenu(statusViewBottom);

    statusViewBottom.setText(statusText);
    // Screens whose StringHelper.maxWidth is 600 or more get larger status text; handleOcrDecode
    // applies the same threshold to the result views.
    if (StringHelper.maxWidth >= 600) {
      statusViewBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
    }
    
    statusViewTop = (TextView) findViewById(R.id.status_view_top);
    registerForContextMenu(statusViewTop);

    // A new instance starts with no handler, no result and no surface; surfaceCreated and
    // initCamera fill these in later.
    handler = null;
    lastResult = null;
    hasSurface = false;    

    beepManager = new BeepManager(this);            
            
    ocrResultView = (TextView) findViewById(R.id.ocr_result_text_view);
    registerForContextMenu(ocrResultView);

    // Initialize camera manager
    cameraManager = new CameraManager(getApplication(), !isToto);
    viewfinderView.setCameraManager(cameraManager);
    // lastX and lastY hold the previous MOVE point for one gesture, and -1 means none has been
    // seen yet.
    viewfinderView.setOnTouchListener(new View.OnTouchListener() {
      int lastX = -1;
      int lastY = -1;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          // Resetting here means the first MOVE of a gesture only records its point, so no resize
          // is computed from a point left over by an earlier gesture.
          case MotionEvent.ACTION_DOWN:
            lastX = -1;
            lastY = -1;
            return true;
          case MotionEvent.ACTION_MOVE:
            int currentX = (int) event.getX();
            int currentY = (int) event.getY();

            try {
              // getFramingRect may return null; the resulting NullPointerException is caught
              // below, and the move is only logged.
              Rect rect = cameraManager.getFramingRect();

              // Touch tolerance around the corners
              final int BUFFER = 60;
              // Touch tolerance around the sides
              final int BUFFER2 = 50;

              // Edges are tested in a fixed order: the four corners within BUFFER of both their
              // edges, then the left and right sides within BUFFER2 and inside the vertical span,
              // then the top and bottom sides. A point counts as near an edge if either the
              // current or the previous position is, so a fast drag that leaves the zone still
              // resizes.
              if (lastX >= 0) {
                // Adjust the size of the viewable region when the touch occurs near the corners
                // of the region.
                if (((currentX >= rect.left - BUFFER && currentX <= rect.left + BUFFER) ||
                    (lastX >= rect.left - BUFFER && lastX <= rect.left + BUFFER)) &&
                    ((currentY <= rect.top + BUFFER && currentY >= rect.top - BUFFER) ||
                        (lastY <= rect.top + BUFFER && lastY >= rect.top - BUFFER))) {
                  // Top left corner: adjust both top and left sides
                  cameraManager.adjustFramingRect(2 * (lastX - currentX), 2 * (lastY - currentY));
                  // Dropping resultInfo clears the overlay of the previous result, whose boxes no
                  // longer match the new rectangle.
                  viewfinderView.resultInfo = null;
                } else if (((currentX >= rect.right - BUFFER && currentX <= rect.right + BUFFER) ||
                    (lastX >= rect.right - BUFFER && lastX <= rect.right + BUFFER)) &&
                    ((currentY <= rect.top + BUFFER && currentY >= rect.top - BUFFER) ||
                        (lastY <= rect.top + BUFFER && lastY >= rect.top - BUFFER))) {
                  // Top right corner: adjust both top and right sides
                  cameraManager.adjustFramingRect(2 * (currentX - lastX), 2 * (lastY - currentY));
                  viewfinderView.resultInfo = null;
                } else if (((currentX >= rect.left - BUFFER && currentX <= rect.left + BUFFER) ||
                    (lastX >= rect.left - BUFFER && lastX <= rect.left + BUFFER)) &&
                    ((currentY <= rect.bottom + BUFFER && currentY >= rect.bottom - BUFFER) ||
                        (lastY <= rect.bottom + BUFFER && lastY >= rect.bottom - BUFFER))) {
                  // Bottom left corner: adjust both bottom and left sides
                  cameraManager.adjustFramingRect(2 * (lastX - currentX), 2 * (currentY - lastY));
                  viewfinderView.resultInfo = null;
                } else if (((currentX >= rect.right - BUFFER && currentX <= rect.right + BUFFER) ||
                    (lastX >= rect.right - BUFFER && lastX <= rect.right + BUFFER)) &&
                    ((currentY <= rect.bottom + BUFFER && currentY >= rect.bottom - BUFFER) ||
                        (lastY <= rect.bottom + BUFFER && lastY >= rect.bottom - BUFFER))) {
                  // Bottom right corner: adjust both bottom and right sides
                  cameraManager.adjustFramingRect(2 * (currentX - lastX), 2 * (currentY - lastY));
                  viewfinderView.resultInfo = null;
                } else if (((currentX >= rect.left - BUFFER2 && currentX <= rect.left + BUFFER2) ||
                    (lastX >= rect.left - BUFFER2 && lastX <= rect.left + BUFFER2)) &&
                    ((currentY <= rect.bottom && currentY >= rect.top) ||
                        (lastY <= rect.bottom && lastY >= rect.top))) {
                  // Adjusting left side: top and bottom are fine
                  cameraManager.adjustFramingRect(2 * (lastX - currentX), 0);
                  viewfinderView.resultInfo = null;
                } else if (((currentX >= rect.right - BUFFER2 && currentX <= rect.right + BUFFER2) ||
                    (lastX >= rect.right - BUFFER2 && lastX <= rect.right + BUFFER2)) &&
                    ((currentY <= rect.bottom && currentY >= rect.top) ||
                        (lastY <= rect.bottom && lastY >= rect.top))) {
                  // Adjusting right side: top and bottom are fine
                  cameraManager.adjustFramingRect(2 * (currentX - lastX), 0);
                  viewfinderView.resultInfo = null;
                } else if (((currentY <= rect.top + BUFFER2 && currentY >= rect.top - BUFFER2) ||
                    (lastY <= rect.top + BUFFER2 && lastY >= rect.top - BUFFER2)) &&
                    ((currentX <= rect.right && currentX >= rect.left) ||
                        (lastX <= rect.right && lastX >= rect.left))) {
                  // Adjusting top side: left and right are fine
                  cameraManager.adjustFramingRect(0, 2 * (lastY - currentY));
                  viewfinderView.resultInfo = null;
                } else if (((currentY <= rect.bottom + BUFFER2 && currentY >= rect.bottom - BUFFER2) ||
                    (lastY <= rect.bottom + BUFFER2 && lastY >= rect.bottom - BUFFER2)) &&
                    ((currentX <= rect.right && currentX >= rect.left) ||
                        (lastX <= rect.right && lastX >= rect.left))) {
                  // Adjusting bottom side: left and right are fine
                  cameraManager.adjustFramingRect(0, 2 * (currentY - lastY));
                  viewfinderView.resultInfo = null;
                }
              }
            } catch (NullPointerException e) {
              Log.e(TAG, "Framing rect not available", e);
            }
            // The previous point is updated even when no edge matched, so the next move is
            // measured from here rather than from the gesture's start.
            v.invalidate();
            lastX = currentX;
            lastY = currentY;
            return true;
          case MotionEvent.ACTION_UP:
            lastX = -1;
            lastY = -1;
            return true;
        }
        // Actions other than down, move and up are not consumed.
        return false;
      }
    });

    // Init TOTO or 4D scanner
    scanSys7CheckBox = (CheckBox) findViewById(R.id.chk_scan_sys7);
    if (isToto) {
      scanSys7CheckBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          isSys7 = ((CheckBox) v).isChecked();
          // Switch the framing rectangle between the normal and the System 7 layout
          synchronized (cameraManager) {
            if (cameraManager.initialized) {
              // The switch happens only once the manager is initialized; framingRectInPreview is
              // cleared with it, as onPause also does when it clears framingRect.
              cameraManager.framingRect = isSys7 ? cameraManager.sys7FramingRect : cameraManager.defaultFramingRect;
              cameraManager.framingRectInPreview = null;
            }
          }
          int pageSegmentationMode;
          if (isSys7) {
            // This is the same mapping resumeOCR applies: PSM_AUTO for isSys7 layouts and a single
            // line otherwise.
            pageSegmentationMode = PageSegMode.PSM_AUTO;
          } else {
            pageSegmentationMode = PageSegMode.PSM_SINGLE_LINE;
          }
          pageSegMode = pageSegmentationMode;
          // baseApi is still null until onResume creates it, so the mode is then only stored in
          // pageSegMode.
          if (baseApi != null) {
            baseApi.setPageSegMode(pageSegmentationMode);
          }
        }
      });
    } else {
      // The checkbox is only meaningful in isToto mode, so it is hidden for the other mode.
      scanSys7CheckBox.setVisibility(View.GONE);
    }
    isEngineReady = false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // While a result is shown, back returns to scanning; it leaves the activity only when
        // nothing is paused.
        if (isPaused) {
          Log.d(TAG, "only resuming continuous recognition, not quitting...");
          resumeContinuousDecoding();
          return true;
        }
        Intent intent = new Intent();
        if (hasWon) {
          intent.putExtra("SHOW_AD", "YES");
        }
        // Leaving by back reports RESULT_CANCELED, but still carries SHOW_AD when a win was found.
        setResult(RESULT_CANCELED, intent);
        finish();
        return true;
      case KeyEvent.KEYCODE_CAMERA:
        // In continuous mode the camera key shows the last recognised result; otherwise it asks
        // for a single decode, and only when the handler state is PREVIEW.
        if (isContinuousModeActive) {
          captureResult();
        } else {
          if (CaptureHandler.state == CaptureHandler.State.PREVIEW) {
            handler.decodeOnce();
          }
        }
        return true;
      case KeyEvent.KEYCODE_FOCUS:
        // Only perform autofocus if user is not holding down the button.
        if (event.getRepeatCount() == 0) {
          cameraManager.requestAutoFocus(500L);
        }
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume() {
    super.onResume();

    // This hides any result view left from before the pause and clears lastResult.
    resetStatusView();

    // The previous language and mode are captured before the preferences are reloaded, so the
    // initOcr test below can tell whether the engine must be rebuilt.
    String previousSourceLanguageCodeOcr = sourceLanguageCodeOcr;
    int previousOcrEngineMode = engineMode;

    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    // With readAgain false, the XML defaults are applied only if they have never been applied
    // before, so values already set are left alone.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    // Retrieve from preferences, and set in this Activity, the language preferences.
    sourceLanguageCodeOcr = sharedPreferences.getString("sourceLanguageCodeOcrPref", "eng");
    sourceLanguageReadable = LanguageHelper.languageName(this, sourceLanguageCodeOcr);

    isContinuousModeActive = sharedPreferences.getBoolean("preference_capture_continuous", true);

    // Retrieve from preferences, and set in this Activity, the page segmentation mode preference.
    String[] pageSegmentationModes = getResources().getStringArray(R.array.pagesegmentationmodes);
    // The stored label is matched by position in R.array.pagesegmentationmodes, so the sixth entry
    // maps to PSM_SINGLE_LINE; a label matching none of them leaves pageSegMode unchanged.
    String pageSegmentationMode = sharedPreferences.getString("preference_page_segmentation_mode", pageSegmentationModes[0]);
    
    if (pageSegmentationMode.equals(pageSegmentationModes[0])) {
      pageSegMode = PageSegMode.PSM_AUTO_OSD;
    } else if (pageSegmentationMode.equals(pageSegmentationModes[1])) {
      pageSegMode = PageSegMode.PSM_AUTO;
    } else if (pageSegmentationMode.equals(pageSegmentationModes[2])) {
      pageSegMode = PageSegMode.PSM_SINGLE_BLOCK;
    } else if (pageSegmentationMode.equals(pageSegmentationModes[3])) {
      pageSegMode = PageSegMode.PSM_SINGLE_CHAR;
    } else if (pageSegmentationMode.equals(pageSegmentationModes[4])) {
      pageSegMode = PageSegMode.PSM_SINGLE_COLUMN;
    } else if (pageSegmentationMode.equals(pageSegmentationModes[5])) {
      pageSegMode = PageSegMode.PSM_SINGLE_LINE;
    } else if (pageSegmentationMode.equals(pageSegmentationModes[6])) {
      pageSegMode = PageSegMode.PSM_SINGLE_WORD;
    } else if (pageSegmentationMode.equals(pageSegmentationModes[7])) {
      pageSegMode = PageSegMode.PSM_SINGLE_BLOCK_VERT_TEXT;
    } else if (pageSegmentationMode.equals(pageSegmentationModes[8])) {
      pageSegMode = PageSegMode.PSM_SPARSE_TEXT;
    } 
            
    // Retrieve from preferences, and set in this Activity, the ocr engine mode
    String[] ocrEngineModes = getResources().getStringArray(R.array.ocrenginemodes);
    String ocrEngineMode = sharedPreferences.getString("preference_ocr_engine_mode", ocrEngineModes[0]);
    // Position in R.array.ocrenginemodes becomes engineMode; an unmatched label keeps the previous
    // value.
    if (ocrEngineMode.equals(ocrEngineModes[0])) {
      engineMode = 0;
    } else if (ocrEngineMode.equals(ocrEngineModes[1])) {
      engineMode = 1;
    } else if (ocrEngineMode.equals(ocrEngineModes[2])) {
      engineMode = 2;
    }

    characterBlacklist = LanguageHelper.blacklistFor(sharedPreferences, sourceLanguageCodeOcr);
    characterWhitelist = LanguageHelper.whitelistFor(sharedPreferences, sourceLanguageCodeOcr);
    // The whitelist later applied by resumeOCR is the ten digits, whatever the preference holds.
    characterWhitelist = "0123456789";
            
    sharedPreferences.registerOnSharedPreferenceChangeListener(null);

    beepManager.updatePrefs();

    // Set up the camera preview surface.
    surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    surfaceHolder = surfaceView.getHolder();
    // The callback is added only while no surface exists; surfaceCreated then opens the camera if
    // the engine is ready.
    if (!hasSurface) {
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }       

    // On the first resume baseApi is null and the previous language is null, so an engine is
    // initialised; later resumes rebuild it only when the language or mode changed.
    boolean initOcr = baseApi == null || 
                      !sourceLanguageCodeOcr.equals(previousSourceLanguageCodeOcr) || 
                      engineMode != previousOcrEngineMode;
      
    if (initOcr) {
      String res;
      try {
        // If this throws, the error dialog is shown and res is null. That falls through to the
        // "unavailable or corrupted" branch below, unless the second state read reports the
        // storage as mounted.
        res = Environment.getExternalStorageState();
      } catch (RuntimeException ex) {
        Log.e(TAG, "Is the SD card visible?", ex);
        showErrorDialog("Error", "Required external storage (such as an SD card) is unavailable.");
        res = null;
      }

      File dir;
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        try {
          dir = getExternalFilesDir(Environment.MEDIA_MOUNTED);
        } catch (NullPointerException ex) {
          Log.e(TAG, "External storage is unavailable");
          showErrorDialog("Error", "Required external storage (such as an SD card) is full or unavailable.");
          dir = null;
        }
      } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(res)) {
        Log.e(TAG, "External storage is read-only");
        showErrorDialog("Error", "Required external storage (such as an SD card) is unavailable for data storage.");            
        dir = null;
      } else {
        Log.e(TAG, "External storage is unavailable");
        showErrorDialog("Error", "Required external storage (such as an SD card) is unavailable or corrupted.");
        dir = null;
      }

      // When no directory is available the engine is not initialised, so isEngineReady stays as it
      // was and no camera is opened from this path.
      if (dir != null) {
        String languageCodeText = sourceLanguageCodeOcr;
        String languageName = sourceLanguageReadable;
        isEngineReady = false;
        // Any earlier progress dialog is dismissed before it is replaced, so it cannot remain on
        // screen.
        if (dialog != null) {
          dialog.dismiss();
        }
        dialog = new ProgressDialog(this);
        // Two passes run in order: required languages force mode 1, then any non-zero mode whose
        // language is not supported falls back to 0. Each change is written back as the mode's
        // label. For example, "eng" with mode 2 keeps mode 2, while another code with mode 1 ends
        // at 0.
        if (engineMode != 1) {
          for (String lang : CUBE_REQUIRED_LANGUAGES) {
            if (lang.equals(languageCodeText)) {
              engineMode = 1;
              PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                  "preference_ocr_engine_mode", getOcrEngineModeName())
                  .commit();
            }
          }
        }
        if (engineMode != 0) {
          boolean found = false;
          for (String lang : CUBE_SUPPORTED_LANGUAGES) {
            if (lang.equals(languageCodeText)) {
              found = true;
            }
          }
          if (!found) {
            engineMode = 0;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                "preference_ocr_engine_mode",
                getOcrEngineModeName()).commit();
          }
        }                

        indeterminateDialog = new ProgressDialog(this);
        indeterminateDialog.setTitle("Please wait");

        // "Both" is compared with the label of the current mode, so the message depends on the
        // strings in R.array.ocrenginemodes.
        if (getOcrEngineModeName().equals("Both")) {
          indeterminateDialog.setMessage("Initializing C&T OCR engines for " + languageName + "...");
        } else {
          indeterminateDialog.setMessage("Initializing OCR engine for " + languageName + "...");
        }

        // The wait dialog cannot be cancelled by the user; it is handed to OcrInitTask along with
        // the new engine.
        indeterminateDialog.setCancelable(false);
        indeterminateDialog.show();

        if (handler != null) {
          // Decoding is paused so the handler does not keep working on the engine that is about to
          // be ended.
          handler.pause();
        }
        // Modes 1 and 2 turn continuous mode off for this activity, so the camera key then
        // triggers single decodes.
        if (engineMode == 1 || engineMode == 2) {
          Log.d(TAG, "Disabling continuous preview");
          isContinuousModeActive = false;
          PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
              "preference_capture_continuous", false);
        }
        // The engine being replaced is released first, once a decode still running on it ends.
        if (baseApi != null) {
          synchronized (baseApi) {
            baseApi.end();
          }
        }
        baseApi = new TessBaseAPI();
        OcrInitTask initTask = new OcrInitTask(this, baseApi, dialog, indeterminateDialog, languageCodeText, languageName, engineMode);
        // Initialisation runs asynchronously with the external files directory as the data path;
        // until it finishes, isEngineReady stays false.
        initTask.execute(dir.toString());
      }
    } else {
      // With the engine unchanged, only its settings are reapplied and the camera is reopened.
      resumeOCR();
    }    
  }

  /**
   * Maps engineMode back to its label in R.array.ocrenginemodes; for example, 1 returns the second
   * entry, and any value outside 0 to 2 returns an empty string.
   */
  public String getOcrEngineModeName() {
    String[] ocrEngineModes = getResources().getStringArray(R.array.ocrenginemodes);
    String displayString = "";
    if (engineMode == 0) {
      displayString = ocrEngineModes[0];
    } else if (engineMode == 1) {
      displayString = ocrEngineModes[1];
    } else if (engineMode == 2) {
      displayString = ocrEngineModes[2];
    }
    return displayString;
  }

  @Override
  public void onPause() {
    if (handler != null) {
      // The handler is paused before the camera is released, so it stops requesting frames from a
      // camera that is going away.
      handler.pause();
    }
    // Release the camera
    synchronized (cameraManager) {
      // The camera is released under the cameraManager lock and its field is nulled together with
      // both framing rectangles, so the isSys7 listener, which checks initialized under the same
      // lock, never switches the rectangle mid-release.
      Camera camera = cameraManager.camera;
      if (camera != null) {
        camera.release();
        cameraManager.camera = null;
        cameraManager.framingRect = null;
        cameraManager.framingRectInPreview = null;
      }
    }
    // The callback is removed only when no surface exists; a live surface keeps this activity
    // registered for the next surfaceCreated.
    if (!hasSurface) {
      SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
      SurfaceHolder previewHolder = previewView.getHolder();
      previewHolder.removeCallback(this);
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // The native engine is released here, not in onPause (onResume releases one it replaces).
    if (baseApi != null) {
      baseApi.end();
    }
    super.onDestroy();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Log.d(TAG, "surfaceCreated()");
    // A null holder is only logged here; if initCamera were then called, it would throw
    // IllegalStateException.
    if (holder == null) {
      Log.e(TAG, "surfaceCreated gave us a null surface");
    }

    // Only initialize the camera if the OCR engine is ready to go.
    if (!hasSurface && isEngineReady) {
      Log.d(TAG, "surfaceCreated(): calling initCamera()...");
      initCamera(holder);
    }
    hasSurface = true;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  /**
   * Stores the result, overlays it on the viewfinder, and captures only text that is new and has
   * not been rejected. For example, reading the same text as lastScannedText again, or text the
   * user rejected earlier, does nothing.
   */
  public void handleOcrContinuousDecode(OcrResult ocrResult) {
    lastResult = ocrResult;

    // Inject result into a ViewfinderResult class in ViewfinderView
    viewfinderView.resultInfo = new ViewfinderResult(ocrResult.text,
      ocrResult.confidence,
      ocrResult.words,
      new Point(ocrResult.bitmap.getWidth(), ocrResult.bitmap.getHeight()),
      ocrResult.wordBoxes,
      ocrResult.lineBoxes,
      ocrResult.rawText,
      ocrResult.boxes,
      null);

    String text;      
    if (isToto) {
      text = TotoUtil.formatNumbers(ocrResult.text, isSys7);
    } else {
      text = ResultUtils.normalizeNumbers(ocrResult.text);
    }    
    // A null from the formatter means the frame held nothing usable, so scanning simply continues.
    if (text != null) {
      if (!lastScannedText.equals(text) && !rejectedResults.contains(text)) {
        lastScannedText = text;
        captureResult();
      }
    }
  }

  /**
   * Returns false only for empty or null text, after a failure toast; every other path returns
   * true, including those where formatting fails and the result text is left unset.
   */
  public boolean handleOcrDecode(OcrResult ocrResult) {
    lastResult = ocrResult;    
        
    if (ocrResult.text == null || ocrResult.text.equals("")) {
      Toast toast = Toast.makeText(this, "OCR failed. Please try again.", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.TOP, 0, 0);
      toast.show();
      return false;
    } else {
      // The screen switches from the scanner to the result view before the text is built.
      statusViewBottom.setVisibility(View.GONE);
      statusViewTop.setVisibility(View.GONE);
      cameraButtonView.setVisibility(View.GONE);
      viewfinderView.setVisibility(View.GONE);
      resultView.setVisibility(View.VISIBLE);

      ImageView bitmapImageView = (ImageView) findViewById(R.id.image_view);
      Canvas canvas = new Canvas(ocrResult.bitmap);
      // Each box is drawn onto the result bitmap itself, using the result's own paint reset to an
      // opaque 2-pixel stroke; a Canvas built on a Bitmap requires that bitmap to be mutable.
      for (int i = 0; i < ocrResult.boxes.size(); i++) {
        Paint paint = ocrResult.paint;
        paint.setAlpha(0xFF);
        paint.setColor(0xFF00CCFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(ocrResult.boxes.get(i), paint);
      }

      lastBitmap = ocrResult.bitmap;
      bitmapImageView.setImageBitmap(lastBitmap == null
          ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)
          : lastBitmap);
      Rect rect = cameraManager.getFramingRect();

      // The preview image is sized to 80% of the framing rectangle; for example, a 500x100
      // rectangle gives a 400x80 image.
      bitmapImageView.getLayoutParams().width = rect.width() * 4 / 5;
      bitmapImageView.getLayoutParams().height = rect.height() * 4 / 5;
      TextView ocrTextView = (TextView) findViewById(R.id.ocr_result_text_view);
      TextView resultTextView = (TextView) findViewById(R.id.tv_result);

      if (StringHelper.maxWidth >= 600) {
        ocrTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
      }            

      String htmlFormattedText;
      if (isToto) {
        // The same formatter as the continuous path is used, so the displayed numbers match the
        // text that triggered the capture.
        String formattedNumbers = TotoUtil.formatNumbers(ocrResult.text, isSys7);
        if (formattedNumbers == null) {
          return true;
        }
        // Single spaces are doubled so the separate numbers stand apart on screen.
        ocrTextView.setText(formattedNumbers.replace(" ", "  "));
        StringBuilder sb = new StringBuilder();
        // A match sets hasWon, which later adds the SHOW_AD extra when the activity exits.
        if (totoEntry.matchesFilter(formattedNumbers)) {
          hasWon = true;
          sb.append("<font color=#01DF01>Congratulations!!! You won TOTO</font><br>");
        }
        sb.append("<i><small>")
            .append(totoEntry.drawDate);
        if (isLatestDate) {
          sb.append(new StringBuilder(" (").append(totoEntry.getDayLabel()).append(")").toString());
        }
        sb.append("</small></i><br>");        
        if (TotoEntry.showSorted) {
          // A copy is sorted so totoEntry.numbers keeps its order; the bonus number is mixed in,
          // and Collections.sort orders the strings lexicographically.
          Vector<String> temp = new Vector<>(totoEntry.numbers);
          temp.add(totoEntry.bonusNumber);
          Collections.sort(temp);
          for (int i = 0; i < temp.size(); i++) {
            if (i > 0) {
              sb.append("&nbsp;&nbsp;");
            }
            String num = temp.get(i);
            boolean isBonus = totoEntry.bonusNumber.equals(num);
            // The bonus number is shown in italics and the others in bold; a number is underlined
            // in red when formattedNumbers contains it as a substring.
            if (isBonus) {
              sb.append("<i>");
            } else {
              sb.append("<b>");
            }
            if (formattedNumbers.contains(num)) {
              sb.append("<u><font color=#cc0029>")
                  .append(num)
                  .append("</font></u>");
            } else {
              sb.append(num);
            }
            if (isBonus) {
              sb.append("</i>");
            } else {
              sb.append("</b>");
            }
          }
        } else {
          // Unsorted layout: the main numbers in one bold run, then the bonus number in italics
          // after a double space.
          sb.append("<b>");
          Vector<String> nums = totoEntry.numbers;
          for (int i = 0; i < nums.size(); i++) {
            if (i > 0) {
              sb.append("&nbsp;&nbsp;");
            }
            String tempNum = nums.get(i);            
            if (formattedNumbers.contains(tempNum)) {
              sb.append("<u><font color=#cc0029>")
                  .append(tempNum)
                  .append("</font></u>");
            } else {
              sb.append(tempNum);
            }          
          }
          sb.append("</b>")
            .append("&nbsp;&nbsp;")
            .append("<i>");
          if (formattedNumbers.contains(totoEntry.bonusNumber)) {
            sb.append("<u><font color=#cc0029>")
                .append(totoEntry.bonusNumber)
                .append("</font></u>");
          } else {
            sb.append(totoEntry.bonusNumber);
          }  
          sb.append("</i>");
        }
        htmlFormattedText = sb.toString();
      } else {      
        // A null from normalizeNumbers means no usable digits were found; the result view stays up
        // without a match summary.
        String originalQuery = ResultUtils.normalizeNumbers(ocrResult.text);
        if (originalQuery == null) {
          return true;
        }
        ocrTextView.setText(originalQuery.replace(" ", "  "));
        
        // Matching runs on the expanded query; a prize found only through the expansion, and not
        // in the original digits, is additionally italicised. For example, a prize present in
        // expandedQuery but absent from originalQuery renders as italic, underlined red text.
        String expandedQuery = FourDResult.expandQuery(originalQuery);        
        StringBuilder sb = new StringBuilder();
        if (fourDResult.matches(expandedQuery)) {        
          hasWon = true;
          sb.append("<font color=#01DF01>Congratulations!!! You won 4D</font><br>");
        }
        sb.append("<i><small>").append(fourDResult.drawDate);
        if (isLatestDate) {
          sb.append(new StringBuilder(" (").append(fourDResult.dateLabel()).append(")").toString());
        }
        sb.append("</small></i><br>");
        sb.append("<b>");
        if (expandedQuery.contains(fourDResult.firstPrize)) {
          if (!originalQuery.contains(fourDResult.firstPrize)) {
            sb.append("<i>");
          }
          sb.append("<u><font color=#cc0029>")
              .append(fourDResult.firstPrize)
              .append("</font></u>");
          if (!originalQuery.contains(fourDResult.firstPrize)) {
            sb.append("</i>");
          }
        } else {
          sb.append(fourDResult.firstPrize);
        }        
        sb.append("&nbsp;&nbsp;&nbsp;");
        if (expandedQuery.contains(fourDResult.secondPrize)) {
          if (!originalQuery.contains(fourDResult.secondPrize)) {
            sb.append("<i>");
          }
          sb.append("<u><font color=#cc0029>")
              .append(fourDResult.secondPrize)
              .append("</font></u>");
          if (!originalQuery.contains(fourDResult.secondPrize)) {
            sb.append("</i>");
          }
        } else {
          sb.append(fourDResult.secondPrize);
        }
        sb.append("&nbsp;&nbsp;&nbsp;");
        if (expandedQuery.contains(fourDResult.thirdPrize)) {
          if (!originalQuery.contains(fourDResult.thirdPrize)) {
            sb.append("<i>");
          }
          sb.append("<u><font color=#cc0029>")
              .append(fourDResult.thirdPrize)
              .append("</font></u>");
          if (!originalQuery.contains(fourDResult.thirdPrize)) {
            sb.append("</i>");
          }
        } else {
          sb.append(fourDResult.thirdPrize);
        }
        sb.append("</b><br>");
                
        Vector<String> starters = fourDResult.starterPrizes;            
        for (int i = 0; i < starters.size(); i++) {
          // A line break replaces the separator before the sixth entry, so ten prizes show as two
          // rows of five.
          if (i == 5) {
            sb.append("<br>");
          } else if (i > 0) {
            sb.append("&nbsp;&nbsp;");
          }          
          String temp = starters.get(i);
          if (expandedQuery.contains(temp)) {
            if (!originalQuery.contains(temp)) {
              sb.append("<i>");
            }
            sb.append("<u><font color=#cc0029>")
                .append(temp)
                .append("</font></u>");
            if (!originalQuery.contains(temp)) {
              sb.append("</i>");
            }
          } else {
            sb.append(temp);
          }
        }
        sb.append("<br>");

        Vector<String> consolationPrizes = fourDResult.consolationPrizes;
        for (int i = 0; i < consolationPrizes.size(); i++) {
          if (i == 5) {
            sb.append("<br>");
          } else if (i > 0) {
            sb.append("&nbsp;&nbsp;");
          }          
          String temp = consolationPrizes.get(i);
          if (expandedQuery.contains(temp)) {
            if (!originalQuery.contains(temp)) {
              sb.append("<i>");
            }
            sb.append("<u><font color=#cc0029>")
                .append(temp)
                .append("</font></u>");
            if (!originalQuery.contains(temp)) {
              sb.append("</i>");
            }
          } else {
            sb.append(temp);
          }
        }    
        // FourDResult.fuzzyMatch is a static flag; when it is set, a note is added under the prize
        // list.
        if (FourDResult.fuzzyMatch) {
          sb.append("<br><i><small>(System Entry/iBet)</small></i><br>");
        }
        htmlFormattedText = sb.toString();
      }      
      // Html.fromHtml turns the font, bold, italic, underline and break tags built above into
      // styled text.
      resultTextView.setText(Html.fromHtml(htmlFormattedText));
      return true;
    }  
  }

  public void captureResult() {
    // isPaused is set first so the back key resumes scanning instead of leaving while the result
    // is shown.
    isPaused = true;
    // The handler is still null while the engine is initialising.
    stopDecoding();
    // Play the beep sound if enabled
    if (beepManager.playBeep) {
      MediaPlayer mediaPlayer = beepManager.mediaPlayer;
      if (mediaPlayer != null) {
        mediaPlayer.start();
      }
    }
    // resetStatusView clears lastResult on every resume, so a capture before the next decode takes
    // this failure branch and restarts scanning.
    if (lastResult != null) {
      handleOcrDecode(lastResult);
    } else {
      Toast toast = Toast.makeText(this, "OCR failed. Please try again.",
          Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.TOP, 0, 0);
      toast.show();
      resumeContinuousDecoding();
    }
  }

  public final void resetStatusView() {
    // The top status view is not made visible again here; only handleOcrDecode hides it.
    resultView.setVisibility(View.GONE);
    statusViewBottom.setVisibility(View.VISIBLE);
    viewfinderView.setVisibility(View.VISIBLE);
    cameraButtonView.setVisibility(View.VISIBLE);    
    lastResult = null;
    viewfinderView.resultInfo = null;
  }

  public void resumeContinuousDecoding() {
    isPaused = false;    
    resetStatusView();
    viewfinderView.resultInfo = null;
    // The shared suspended flag is cleared so decoding can proceed; the preview restarts only when
    // the handler state is CONTINUOUS_PAUSED.
    DecodeFlags.suspended = false;
    if (CaptureHandler.state == CaptureHandler.State.CONTINUOUS_PAUSED) {
      Log.d(CaptureHandler.TAG, "Setting state to CONTINUOUS");
      CaptureHandler.state = CaptureHandler.State.CONTINUOUS;
      handler.restartOcrPreviewAndDecode();
    }
  }

  public void resumeOCR() {
    Log.d(TAG, "resumeOCR()");

    // This method is called when Tesseract has already been successfully initialized, so set 
    // isEngineReady = true here.
    isEngineReady = true;
    isPaused = false;

    // Restarting requires both a handler and the paused continuous state; in any other state the
    // handler is left as it is.
    if (handler != null && CaptureHandler.state == CaptureHandler.State.CONTINUOUS_PAUSED) {
      Log.d(CaptureHandler.TAG, "Setting state to CONTINUOUS");
      CaptureHandler.state = CaptureHandler.State.CONTINUOUS;
      handler.restartOcrPreviewAndDecode();
    }

    if (baseApi != null) {
      // The page segmentation mode is chosen by mode, not by preference: isToto with isSys7 gives
      // PSM_AUTO, isToto alone gives PSM_SINGLE_LINE, and the other mode gives PSM_SINGLE_COLUMN.
      pageSegMode = isToto ? (isSys7 ? PageSegMode.PSM_AUTO : PageSegMode.PSM_SINGLE_LINE) : PageSegMode.PSM_SINGLE_COLUMN;
      baseApi.setPageSegMode(pageSegMode);
      baseApi.setVariable("tessedit_char_blacklist", characterBlacklist);
      baseApi.setVariable("tessedit_char_whitelist", characterWhitelist);
    }

    // With a surface already present the camera opens now; otherwise surfaceCreated opens it,
    // since isEngineReady is now true.
    if (hasSurface) {
      initCamera(surfaceHolder);
    }
  }

  public final void initCamera(SurfaceHolder holder) {
    Log.d(TAG, "initCamera()");
    // A null holder is a programming error rather than a device failure, so it throws instead of
    // showing the dialog.
    if (holder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    try {
      // Each call builds a new CaptureHandler; if openDriver throws, the error dialog is shown and
      // handler keeps its previous value.
      cameraManager.openDriver(holder);
      handler = new CaptureHandler(this, cameraManager, isContinuousModeActive);
    } catch (IOException | RuntimeException e) {
      showErrorDialog("Error", "Could not initialize camera. Please try restarting device.");    
    }
  }

  /**
   * Sends the current recognition result back to the calling activity.
   * 
   * @param view caller view (OK button)
   */
  public void gotCorrectResult(View view) {
    Intent intent = new Intent();
    if (hasWon) {
      intent.putExtra("SHOW_AD", "YES");
    }      
    // The returned text is the formatted string last stored by handleOcrContinuousDecode, not the
    // raw OCR text.
    intent.putExtra("result", lastScannedText);
    setResult(RESULT_OK, intent);
    finish();  
  }

  /**
   * Rejects the current result and resumes recognition.
   * 
   * @param view caller view (Restart button)
   */
  public void gotWrongResult(View view) {
    // The rejected text is remembered before scanning resumes, so handleOcrContinuousDecode will
    // not capture it again.
    rejectedResults.add(lastScannedText);
    resumeContinuousDecoding();    
  }

  /**
   * Displays an error message dialog box to the user.
   *
   * @param title The title for the dialog box
   * @param message The error message to be displayed
   */
  public void showErrorDialog(String title, String message) {
    // Both cancelling the dialog and pressing Done are handled by a CloseActivityListener bound to
    // this activity.
    new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setOnCancelListener(new CloseActivityListener(this))
        .setPositiveButton( "Done", new CloseActivityListener(this))
        .show();
  }

  public void stopDecoding() {
    // stopDecoding may be called before any handler exists, for example while the engine is still
    // initialising, so null is tolerated.
    if (handler != null) {
      handler.stop();
    }        
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The activity finishes after either answer, and only the toast text differs; an empty
    // grantResults, as when the request is interrupted, counts as a denial.
    if (requestCode == 100) {

      Toast.makeText(this,
              (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ?
                      "Thank you!!!" :
                      "Please allow this app to use the camera to scan",
              Toast.LENGTH_LONG).show();

      finish();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }
}
