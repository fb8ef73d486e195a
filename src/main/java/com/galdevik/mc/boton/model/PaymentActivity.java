/*
 * Base payment screen holding the shared UI plumbing. Toasts, alerts and confirm dialogs are
 * posted through runOnUiThread, so callers on any thread can use them, and AppState supplies the
 * context, busy flag and transaction data they read. A timeout timer for each activity polls the
 * volatile timerDone flag, which markTimerDone, onDestroy and CleanupTask set. finishWithResult
 * packs the transaction result into an Intent kept in AppState and starts CleanupTask. When the
 * request code is nonzero, it also sets the result, stops the shared threads and finishes. The
 * rest are static and instance view factories that build layouts in code, sized with dp and toDp.
 */
package com.galdevik.mc.boton.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevik.mc.boton.entidades.PaymentRequest;
import com.galdevik.mc.boton.entidades.PaymentResultE;
import com.galdevik.mc.boton.libreria.LoadingDialog;
import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.threads.ProcesosGlobalesThread;
import com.galdevik.mc.boton.threads.SocketThread;
import com.galdevik.mc.boton.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class PaymentActivity
  extends Activity
  implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, Storable
{
  /**
   * These are static, so every screen shares the same socket and global-process threads, and
   * finishWithResult closes them for all instances.
   */
  protected static SocketThread socketThread;
  protected static ProcesosGlobalesThread processesThread;
  /**
   * Thread running the current TimeoutTimer; startTimer replaces it only after stopping and
   * joining the previous one.
   */
  private Thread timerThread;
  /**
   * Shared by all instances, ToastRunnable and onResume, so that at most one toast is visible; it
   * holds the last toast shown from any screen.
   */
  static Toast currentToast;
  /**
   * Volatile because TimeoutTimer reads it on its own thread while the UI or cleanup thread sets
   * it; true makes the timer loop exit without a timeout.
   */
  volatile boolean timerDone;
  /**
   * Pixel sizes, which stay zero until readScreenSize runs.
   */
  private int screenHeight;
  private int screenWidth;
  /**
   * Null until onCreate creates it, so every caller checks it first.
   */
  private LoadingDialog library;
  /**
   * Root container created in onCreate and styled in onAttachedToWindow; RevealLayoutTask makes it
   * opaque and enables its views.
   */
  protected RelativeLayout rootLayout;
  
  public PaymentActivity()
  {
  }
  
  protected void onCreate(Bundle b)
  {
    // The theme is set before super.onCreate so it applies to the window the superclass sets up,
    // and requestWindowFeature has to precede any content being set.
    setTheme(android.R.style.Theme_InputMethod);
    super.onCreate(b);
    setTitle("Acme Payments");
    requestWindowFeature(Window.FEATURE_LEFT_ICON);
    RelativeLayout layout = new RelativeLayout(this);
    layout.setBackgroundColor(Color.WHITE);
    layout.setPadding(0, 0, 0, 30);
    this.rootLayout = layout;
    
    // The system title view becomes a tap target that opens the options menu through
    // MenuClickListener.
    View view = findViewById(android.R.id.title);
    view.setClickable(true);
    view.setOnClickListener(new MenuClickListener(this));
    
    this.library = new LoadingDialog(this);
  }
  
  protected void onResume()
  {
    super.onResume();
    
    // Registers this screen as the AppState context, so toasts and confirm dialogs built later
    // attach to the resumed activity.
    AppState.setContext(this);
    // A toast left over from a previous screen is cancelled and cleared before the view is
    // refreshed.
    if (currentToast != null) {
      currentToast.cancel();
    }
    currentToast = null;
    
    refreshView();
  }
  
  protected void onStop()
  {
    super.onStop();
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // The flag lets a running TimeoutTimer exit at its next one-second check without timing out,
    // and the loading dialog is dismissed so it is not left open after destroy.
    markTimerDone();
    if (this.library != null) {
      this.library.dismiss();
    }
  }
  
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    
    Logger.logDebug("onAttachedToWindow");
    // Styling applies only when the root layout's params support margins, which depends on the
    // parent it was added to; otherwise nothing changes.
    if ((this.rootLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
    {
      ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)this.rootLayout.getLayoutParams();
      p.width = ViewGroup.LayoutParams.MATCH_PARENT;
      // Margins are in dp: at density 2.0, dp(10) is 20 px at the top and dp(20) is 40 px at the
      // bottom.
      p.setMargins(dp(3), dp(10), dp(5), dp(20));
      this.rootLayout.setPadding(dp(1), dp(0), dp(1), dp(1));
      int backColor = ColorPalette.GRAY34.parseColor();
      int strokeColor = ColorPalette.GRAY34.parseColor();
      // The fill and the 3 px stroke use the same gray, so the border matches the background.
      GradientDrawable shape = new GradientDrawable();
      shape.setShape(GradientDrawable.RECTANGLE);
      shape.setCornerRadius(dp(0));
      shape.setColor(backColor);
      shape.setStroke(3, strokeColor);
      this.rootLayout.setBackground(shape);
      this.rootLayout.requestLayout();
    }
  }
  
  public final void showMessage(String message)
  {
    showToast(message, Toast.LENGTH_SHORT);
  }
  
  /**
   * Also sends the text, prefixed with Mensaje:, to the transaction's handler; the toast itself is
   * built inside runOnUiThread, so this can be called from worker threads.
   */
  public final void showToast(String message, int duration)
  {
    AppState.getTransactionData().sendToHandler("Mensaje:" + message);
    runOnUiThread(new ToastRunnable(this, message, duration));
  }
  
  public final void showDialog(String title, String message)
  {
    // finishOnAccept is false, so pressing ACEPTAR only closes the alert.
    runOnUiThread(new AlertRunnable(this, title, message, false));
  }
  
  public final void showConfirmDialog(String message, String detalle, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener)
  {
    // The caller's listeners handle SI and NO, and the dialog icon follows the card brand when one
    // can be read.
    runOnUiThread(new ConfirmDialogRunnable(this, message, detalle, yesListener, noListener));
  }
  
  public void onClick(View view) {}
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
  
  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    return false;
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // ENTER is consumed so it triggers nothing else, and every other key returns false without
    // calling super.
    switch (keyCode)
    {
    case KeyEvent.KEYCODE_ENTER: 
      return true;
    }
    return false;
  }
  
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
  
  public void onNothingSelected(AdapterView<?> parent) {}
  
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
  
  public void onSettingsLoaded() {}
  
  /**
   * Packs the transaction outcome into an Intent, stores it in AppState, closes the services and
   * finishes. When the request code is 0, only the cleanup thread runs.
   */
  public final void finishWithResult()
  {
    if (AppState.getRequestCode() != 0)
    {
      // This response message becomes the result text handed to buildResult.
      String result = AppState.getTransactionData().getResponseMessage();
      int resultCode;
      if (AppState.getTransactionData().isApproved())
      {
        // An approved transaction gets RESULT_OK and a default success text if its message is blank. Any
        // other transaction gets RESULT_CANCELED and keeps its message.
        resultCode = RESULT_OK;
        if (StringUtils.isBlank(result)) {
          result = "OPERACION EXITOSA";
        }
      }
      else
      {
        resultCode = RESULT_CANCELED;
      }
      Logger.logDebug("CALLBACK sendBackRetorno - " + result);
      
      Logger.logDebug("--- RETORNANDO ---");
      // AppState is read afresh at each check, so each branch depends on the value it returns at
      // that moment.
      if (AppState.getRequestCode() != 0)
      {
        AppState.getTransactionData().sendToHandler("Finalizando Libreria Mastercard - Acme Payments");
        PaymentRequest transaction = AppState.getTransactionData();
        PaymentResultE paymentResult = transaction.buildResult(result);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The result travels as a Serializable under this key, and the receiver reads it back from
        // the extras with the same key.
        bundle.putSerializable("com.galdevik.mc.boton", paymentResult);
        intent.putExtras(bundle);
        // Code and intent are kept in AppState before resetOperation, and the later setResult
        // reads them back from there.
        AppState.setResultCode(resultCode);
        AppState.setResultIntent(intent);
        AppState.resetOperation();
      }
      else
      {
        Logger.logDebug("NONE - " + result);
      }
    }
    
    // Cleanup runs on a new thread whatever the request code, so the operation reset, file
    // deletion and timer stop happen even when this method does not finish the activity.
    new Thread(new CleanupTask(this)).start();
    if (AppState.getRequestCode() != 0)
    {
      Logger.logDebug("*** CERRANDO APLICACION ***");
      if (AppState.getRequestCode() != 0) {
        setResult(AppState.getResultCode(), AppState.getResultIntent());
      }
      if (processesThread != null) {
        processesThread.stop();
      }
      if (socketThread != null) {
        socketThread.stop();
      }
      finish();
    }
  }
  
  /**
   * Only sets the flag; the timer thread notices it at its next check, up to a second later, and
   * then ends without calling finishWithResult.
   */
  public final void markTimerDone()
  {
    this.timerDone = true;
  }
  
  public final void startTimer(int maxSeconds)
  {
    // A previous timer is flagged done, interrupted and joined, so two timers never poll the same
    // flag at once.
    if (this.timerThread != null)
    {
      markTimerDone();
      this.timerThread.interrupt();
      // The old timer must see timerDone before it is cleared for the new one.
      try
      {
        this.timerThread.join();
      }
      catch (InterruptedException e)
      {
        // If this thread is interrupted while waiting, its interrupt status is restored and the
        // new timer still starts.
        Thread.currentThread().interrupt();
      }
    }
    this.timerDone = false;
    // maxSeconds is the number of one-second checks before a timeout, so 60 gives about a minute;
    // on timeout TimeoutTimer records TIMEOUT_OPERACION and calls finishWithResult.
    this.timerThread = new Thread(new TimeoutTimer(this, maxSeconds));
    this.timerThread.start();
  }
  
  public final void resetView()
  {
    runOnUiThread(new NoopRunnable(this));
  }
  
  /**
   * Enables or disables only leaf views, so the ViewGroups, including myView itself, keep their
   * own enabled state; nested groups are reached by recursion.
   */
  public final void setEnabledRecursive(ViewGroup myView, boolean enabled)
  {
    int elementsCount = myView.getChildCount();
    for (int i = 0; i < elementsCount; i++)
    {
      View child = myView.getChildAt(i);
      if ((child instanceof ViewGroup)) {
        setEnabledRecursive((ViewGroup)child, enabled);
      } else {
        child.setEnabled(enabled);
      }
    }
  }
  
  public final void showLayout()
  {
    runOnUiThread(new RevealLayoutTask(this));
  }
  
  /**
   * Any state change only schedules refreshView; newState itself is not examined.
   */
  public final void onStateChanged(OperationState newState)
  {
    refreshView();
  }
  
  public final void refreshView()
  {
    runOnUiThread(new RefreshViewTask(this));
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    Logger.logDebug("onTouchEvent " + event.getAction());
    // On ACTION_DOWN while AppState reports busy, a wait toast is shown and the touch is refused.
    // Otherwise ACTION_DOWN falls through to return true along with UP and MOVE, so the gesture is
    // consumed, and any other action, such as ACTION_CANCEL, is logged and returns false.
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN: 
      if (AppState.isBusy())
      {
        showToast("UN MOMENTO POR FAVOR", Toast.LENGTH_SHORT);
        return false;
      }
    case MotionEvent.ACTION_UP: 
    case MotionEvent.ACTION_MOVE: 
      return true;
    }
    Logger.logDebug("Ignored touch event: " + event.toString());
    return false;
  }
  
  /**
   * Must run before getScreenWidthDp, getScreenHeightDp or getScreenWidth, which return 0 until
   * then; the sizes are the default display's pixels.
   */
  public final void readScreenSize()
  {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    this.screenHeight = dm.heightPixels;
    this.screenWidth = dm.widthPixels;
    Logger.logDebug("Screen size: height=" + this.screenHeight + " width=" + this.screenWidth);
  }
  
  public final int getScreenWidthDp()
  {
    return toDp(this.screenWidth);
  }
  
  public final int getScreenHeightDp()
  {
    return toDp(this.screenHeight);
  }
  
  /**
   * Divides pixels by density and truncates: 1080 px at density 2.625 is 411.4, returned as 411.
   * If reading the density throws, the error is logged and 0 is returned.
   */
  private int toDp(int pixels)
  {
    double density = 0.0D;
    try
    {
      density = getResources().getDisplayMetrics().density;
      density = pixels / density;
    }
    catch (Exception ex)
    {
      Logger.logDebug("getDensityScreen:" + ex.getMessage());
    }
    return (int)density;
  }
  
  public final int getScreenWidth()
  {
    return this.screenWidth;
  }
  
  /**
   * This method and resetLibrary do nothing until onCreate has created the loading dialog.
   */
  public final void showLibraryMessage(String message)
  {
    if (this.library != null) {
      this.library.showMessage(message);
    }
  }
  
  public final void resetLibrary()
  {
    if (this.library != null) {
      this.library.hide();
    }
  }
  
  /**
   * Vibrates for 200 ms; the Vibrator service requires the VIBRATE permission.
   */
  public final void vibrate()
  {
    int d = 200;
    Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    v.vibrate(d);
  }
  
  /**
   * Reads images/ plus rootPath from the class loader's resources rather than from Android
   * resources, and wraps the decoded bitmap with this activity's resources so it takes the screen
   * density.
   */
  public final Drawable loadImage(String rootPath)
  {
    Drawable image = null;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("images/" + rootPath))
    {
      image = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
    }
    catch (IOException e)
    {
      // Only closing the stream failed; the image is already decoded.
    }
    return image;
  }
  
  /**
   * Builds the bottom panel: a divider, a total line, and an order-number and version line.
   * Card registrations show a card-registration label and hide the amount.
   */
  protected final LinearLayout buildTotalsLayout(int defaultTextSize)
  {
    LinearLayout layout = null;
    LinearLayout downLayout = null;
    layout = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    layout.addView(createDivider(this, 1));
    
    downLayout = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout ll = createHorizontalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    ll.setPadding(dp(4), dp(4), dp(4), dp(0));
    TextView tv = null;
    String label = " Total ";
    // Sizes are relative to defaultTextSize: with 16, the Total label is 20 sp (18 for
    // registrations), the amount 21, the order number 13 and the version 6.
    int textSize = defaultTextSize + 4;
    int textColor = ColorPalette.NAVY.parseColor();
    if (AppState.getTransactionData().isRegistration())
    {
      label = " Registro de tarjetas";
      textColor = Color.WHITE;
      textSize = defaultTextSize + 2;
    }
    tv = createStyledText(this, label, textSize, Typeface.BOLD);
    tv.setGravity(Gravity.START);
    tv.setTextColor(textColor);
    tv.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    ll.addView(tv);
    // The amount fills the rest of the row with END gravity so it sits at the right; for
    // registrations its text is empty and the view is GONE, which leaves only the label.
    tv = createStyledText(this, AppState.getTransactionData().isRegistration() ? "" : AppState.getTransactionData().getAmountDisplay() + " ", defaultTextSize + 5, Typeface.BOLD);
    tv.setGravity(Gravity.END);
    tv.setTextColor(ColorPalette.NAVY.parseColor());
    tv.setLayoutParams(fillParams());
    if (AppState.getTransactionData().isRegistration()) {
      tv.setVisibility(View.GONE);
    }
    ll.addView(tv);
    
    downLayout.addView(ll);
    
    ll = createHorizontalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    ll.setPadding(dp(4), dp(4), dp(4), dp(0));
    ll.setGravity(Gravity.FILL_HORIZONTAL);
    LinearLayout.LayoutParams linearParams = null;
    // For registrations the order line is a single space instead of the order number.
    String downLabel = AppState.getTransactionData().isRegistration() ? " " : " Nro.Pedido " + AppState.getOrderNumber();
    // Style 1 is Typeface.BOLD.
    tv = createColoredText(this, downLabel, defaultTextSize - 3, 1, Color.GRAY);
    
    // With zero width, the 0.8 and 0.2 weights split the row 80/20 between the order number and
    // the version.
    linearParams = weightedParamsOf(0.8F);
    tv.setLayoutParams(linearParams);
    tv.setPadding(0, 0, 0, dp(7));
    ll.addView(tv);
    
    tv = createStyledText(this, "  v.1.07", defaultTextSize - 10, Typeface.NORMAL);
    tv.setTextColor(Color.GRAY);
    linearParams = weightedParamsOf(0.2F);
    tv.setLayoutParams(linearParams);
    tv.setGravity(Gravity.END);
    ll.addView(tv);
    
    downLayout.addView(ll);
    
    layout.addView(downLayout);
    return layout;
  }
  
  public final LinearLayout createLabelRow(Context context, String label, int textSize, int height, int foreColor)
  {
    return createTextRow(context, label, textSize, height, foreColor, -1);
  }
  
  /**
   * A value of -1 for foreColor or backColor means keep the default, which is white bold text with
   * no background; because -1 is also the int for opaque white, white cannot be requested as a
   * background.
   */
  protected final LinearLayout createTextRow(Context context, String text, int textSize, int height, int foreColor, int backColor)
  {
    LinearLayout layout = null;
    layout = createVerticalLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    // height is taken as raw pixels.
    layout.getLayoutParams().height = height;
    if (backColor != -1) {
      layout.setBackgroundColor(backColor);
    }
    layout.setGravity(Gravity.CENTER);
    
    TextView tv = createStyledText(this, text, textSize, Typeface.BOLD);
    tv.setGravity(Gravity.CENTER_VERTICAL);
    if (foreColor != -1) {
      tv.setTextColor(foreColor);
    }
    layout.addView(tv);
    return layout;
  }
  
  public static LinearLayout createFillLayout(Context context)
  {
    return createVerticalLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
  }
  
  public static LinearLayout createVerticalLayout(Context context, int width, int height)
  {
    LinearLayout layout = null;
    layout = new LinearLayout(context);
    layout.setPadding(0, 0, 0, 0);
    layout.setLayoutParams(createLayoutParams(width, height));
    layout.setOrientation(LinearLayout.VERTICAL);
    return layout;
  }
  
  public static LinearLayout createHorizontalLayout(Context context, int width, int height)
  {
    LinearLayout layout = null;
    layout = new LinearLayout(context);
    layout.setPadding(0, 0, 0, 0);
    layout.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    layout.setOrientation(LinearLayout.HORIZONTAL);
    return layout;
  }
  
  protected final LinearLayout createDivider(Context context, int pixelHeight)
  {
    // The divider is a 1 dp gray strip across the full width.
    LinearLayout line = createHorizontalLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
    line.setBackgroundColor(Color.GRAY);
    return line;
  }
  
  public static ViewGroup.LayoutParams createLayoutParams(int width, int height)
  {
    return new ViewGroup.LayoutParams(width, height);
  }
  
  public static ViewGroup.LayoutParams fillParams()
  {
    return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }
  
  public static ViewGroup.LayoutParams wrapWidthParams()
  {
    return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }
  
  /**
   * Zero width with weight 1 makes LinearLayout share its free space equally among children using
   * these params.
   */
  public static LinearLayout.LayoutParams weightedParams()
  {
    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    linearParams.weight = 1.0F;
    linearParams.width = 0;
    return linearParams;
  }
  
  private static LinearLayout.LayoutParams weightedParamsOf(float weight)
  {
    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    linearParams.weight = weight;
    linearParams.width = 0;
    return linearParams;
  }
  
  /**
   * createTextView and createStyledText both give white text; createColoredText takes any other
   * color.
   */
  public static TextView createTextView(Context context, String labelTxt, int fontSize)
  {
    return createColoredText(context, labelTxt, fontSize, Typeface.NORMAL, Color.WHITE);
  }
  
  private static TextView createStyledText(Context context, String labelTxt, int fontSize, int style)
  {
    return createColoredText(context, labelTxt, fontSize, style, Color.WHITE);
  }
  
  public static TextView createColoredText(Context context, String labelTxt, int fontSize, int style, int color)
  {
    TextView tv = new TextView(context);
    tv.setText(labelTxt);
    tv.setTextColor(color);
    // The size unit is sp, so the text follows the user's font scale.
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    // A null family keeps the default typeface and applies only the style.
    tv.setTypeface(null, style);
    tv.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return tv;
  }
  
  public final ImageView createImageView(Context context, Drawable drawable)
  {
    ImageView imageView = new ImageView(context);
    imageView.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    imageView.setImageDrawable(drawable);
    return imageView;
  }
  
  public static LinearLayout createProgressRow(Context context, String text, int fontSize)
  {
    LinearLayout layout = null;
    layout = createVerticalLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    
    // The MATCH_PARENT params and vertical orientation set just above are replaced here, so the
    // row wraps its content and lays out horizontally.
    layout.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    layout.setBackgroundColor(ColorPalette.BLUE_PASTEL.parseColor());
    layout.setOrientation(LinearLayout.HORIZONTAL);
    // The padding and the text margin are raw pixels, not dp.
    layout.setPadding(20, 20, 20, 20);
    layout.setGravity(Gravity.CENTER);
    
    ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
    pb.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    
    TextView tv = createTextView(context, text, 20);
    
    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    linearParams.setMargins(5, 0, 0, 0);
    tv.setLayoutParams(linearParams);
    // Id 1000 lets the text view be looked up inside the row with findViewById.
    tv.setId(1000);
    
    layout.addView(pb);
    layout.addView(tv);
    return layout;
  }
  
  /**
   * Replaces the view's layout params with LinearLayout params of full width and wrapped height,
   * so any earlier size is lost; the margins are given in dp and converted here.
   */
  public final void setMargins(View myView, int left, int top, int right, int bottom)
  {
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    p.setMargins(dp(left), dp(top), dp(right), dp(bottom));
    myView.setLayoutParams(p);
  }
  
  /**
   * Rounds to the nearest pixel: dp(10) at density 1.75 is 17.5 + 0.5 = 18.0, giving 18 px, and at
   * 2.625 it is 26.75, giving 26.
   */
  public final int dp(int dp)
  {
    float d = getResources().getDisplayMetrics().density;
    return (int)(dp * d + 0.5F);
  }
}
