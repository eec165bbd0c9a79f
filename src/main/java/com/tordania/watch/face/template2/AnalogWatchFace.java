/*
 * Renders an analog watch face as stacked bitmap layers on a Canvas, choosing between an
 * interactive set and an ambient set of images. The constructor decodes default bitmaps from
 * resources. surfaceChanged then rescales them to the surface size. Each setter resizes its
 * replacement to the size of the bitmap it replaces, so replacements keep whatever size
 * surfaceChanged last gave. draw stores the current time in the shared Calendar and turns it into
 * hand angles. It then paints the background, ticks, date gadget, rotated hands and bolt, in that
 * order, with the bolt on top.
 */
package com.tordania.watch.face.template2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class AnalogWatchFace {

    /**
     * Picks the circular (C) or square (S) tick bitmaps in draw.
     */
    boolean isRound = true;
    boolean isAmbient = false;
    /**
     * Besides choosing the low-bit ambient path in draw, this also turns off date text
     * anti-aliasing in drawGadgetDate, in either mode.
     */
    boolean isLowBitAmbient = false;
    boolean isBurnInProtection = false;
    boolean ticksAlwaysOn = true;
    boolean widgetsAlwaysOn = true;

    int batteryPercent = 0;

    /**
     * Shared by draw and drawGadgetDate. draw sets it to the current time before drawing the date,
     * so the day shown matches the hands.
     */
    private final Calendar calendar;
    private Bitmap hourHandImage;
    private Bitmap minuteHandImage;
    private Bitmap secondHandImage;
    private Bitmap ambientHourHandImage;
    private Bitmap ambientMinuteHandImage;
    /**
     * Holds number_of_backgrounds_per_theme frames indexed by backgroundCounter. Later updates
     * replace entries with set, so the list keeps the size it had after construction.
     */
    private ArrayList<Bitmap> backgroundImages;
    private Bitmap ambientBackgroundImage; // Only used in ambient mode.
    private Bitmap ticksImageC;
    private Bitmap ticksImageS;
    private Bitmap ambientTicksCImage;
    private Bitmap ambientTicksSImage;
    private Bitmap boltImage;
    private Bitmap boltImageAmbient;
    private Bitmap dateImage;
    private Paint bitmapPaint;
    private int dateTextColor;
    private int dateTextColorAmbient;
    private Typeface dateTextTypeface;
    private Paint dateTextPaint;
    private Context context;

    boolean bgFlag = false;

    /**
     * Index of the next background frame to paint. After each wrap it stays in 0..n-1, where n is
     * the frame count.
     */
    int backgroundCounter = 0;

    /**
     * Decodes every default layer at its native resource size. draw paints them at the origin
     * unscaled, so surfaceChanged has to run first for them to fit the bounds.
     */
    AnalogWatchFace(Context context, Calendar calendar) {
        Log.v("AMBIENT_TEST", "Constructor!!!!!");
        this.context = context;
        this.calendar = calendar;

        hourHandImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.hour_1);
        minuteHandImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.min_1);
        secondHandImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.sec_1);

        Log.v("AMBIENT_TEST", "Constructor!!!!!" + isBurnInProtection + ", " + isLowBitAmbient);
        ambientHourHandImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.hour_1_ambient);
        ambientMinuteHandImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.min_1_ambient);


        backgroundImages = new ArrayList<Bitmap>();

        // Frame drawables are looked up by building the names watch_bg_1_0, watch_bg_1_1, and so
        // on. The integer resource therefore has to match how many such drawables exist.
        for (int i = 0; i < context.getResources().getInteger(R.integer.number_of_backgrounds_per_theme); i++) {
          Log.v("BACKGROUND_TEST", "watch_bg_1_" + i);
          backgroundImages.add(BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("watch_bg_1_" + i, "drawable", context.getPackageName())));
        }

        ambientBackgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_ambient);
        ticksImageC = BitmapFactory.decodeResource(context.getResources(), R.drawable.ticks_c1);
        ticksImageS = BitmapFactory.decodeResource(context.getResources(), R.drawable.ticks_s1);
        ambientTicksCImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ticks_c1_ambient);
        ambientTicksSImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ticks_s1_ambient);

        boltImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.bolt_1);
        boltImageAmbient = BitmapFactory.decodeResource(context.getResources(), R.drawable.bolt_1_ambient);


        dateImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.date_1);

        // Bitmap filtering smooths the hand bitmaps when the canvas rotates them.
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        // Context.getColor(int) exists only from API 23 (M); older devices read the colour through
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          dateTextColor = context.getColor(R.color.date_text_color_1);
        } else {
          dateTextColor = context.getResources().getColor(R.color.date_text_color_1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          dateTextColorAmbient = context.getColor(R.color.date_text_color_ambient);
        } else {
          dateTextColorAmbient = context.getResources().getColor(R.color.date_text_color_ambient);
        }

        // The typeface file path comes from the font1 string resource and is resolved inside the
        // app's assets.
        dateTextTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font1));

        dateTextPaint = new Paint();
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setDither(true);
        dateTextPaint.setColor(dateTextColor);
        dateTextPaint.setTypeface(dateTextTypeface);
        dateTextPaint.setTextSize(context.getResources().getDimension(R.dimen.font_size));

        Log.v("WATCH_TEST", "contstructor end");
    }

    /**
     * Builds a face around a fresh Calendar in the default time zone and locale.
     */
    public static AnalogWatchFace newInstance(Context context) {

        Calendar calendar = Calendar.getInstance();
        return new AnalogWatchFace(context, calendar);
    }

    /**
     * Hand bitmaps are full-surface images drawn at (0,0). Rotating the canvas about the centre of
     * bounds therefore pivots them around the face centre.
     */
    public void draw(Canvas canvas, Rect bounds) {
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);

        int width = bounds.width();
        int height = bounds.height();

        float centerX = width / 2f;
        float centerY = height / 2f;


        // 6 degrees per second (360/60). With seconds_sweep set to "true", milliseconds add a
        // fraction for a smooth sweep; for example 15.5 s gives 93 degrees, against 90 degrees
        // when ticking.
        float secRot = calendar.get(Calendar.SECOND);
        if (context.getString(R.string.seconds_sweep).equals("true")) {
          secRot = calendar.get(Calendar.SECOND) + (calendar.get(Calendar.MILLISECOND) / 1000f);
        }
        secRot *= 6f;

        // 6 degrees per minute plus 0.1 degree per second (6/60). At 20 min 30 s this gives 120 +
        // 3 = 123 degrees.
        final float minRot = (calendar.get(Calendar.MINUTE) * 6f) + (calendar.get(Calendar.SECOND)/ 10f);
        final float hrsMinOffset = (calendar.get(Calendar.MINUTE) / 2f);
        // Calendar.HOUR runs 0 to 11, giving 30 degrees per hour plus 0.5 degree per minute. At
        // 3:30 this gives 90 + 15 = 105 degrees.
        final float hrRot = (calendar.get(Calendar.HOUR) * 30f) + hrsMinOffset;


        if (isAmbient) {
          if (isLowBitAmbient) {
            Log.v("AMBIENT_TEST", "isLowBitAmbient");

            // This turns anti-aliasing off on the shared bitmap paint, and draw never turns it
            // back on. It stays off in every later mode until setAntiAlias(true) is called.
            bitmapPaint.setAntiAlias(false);
            Log.v("WATCH_TEST", "isAmbient && isLowBitAmbient");

            canvas.drawBitmap(ambientBackgroundImage, 0, 0, bitmapPaint);

            if (isRound) {
              canvas.drawBitmap(ambientTicksCImage, 0, 0, bitmapPaint);
            } else {
              canvas.drawBitmap(ambientTicksSImage, 0, 0, bitmapPaint);
            }

            drawGadgetDate(canvas, bounds);
            // Rotations accumulate: after hrRot, rotating by minRot - hrRot leaves the canvas at
            // minRot in total. restore then undoes both before the unrotated bolt is drawn.
            canvas.save();
            canvas.rotate(hrRot, centerX, centerY);
            canvas.drawBitmap(ambientHourHandImage, 0, 0, bitmapPaint);
            canvas.rotate(minRot - hrRot, centerX, centerY);
            canvas.drawBitmap(ambientMinuteHandImage, 0, 0, bitmapPaint);
            canvas.restore();

           canvas.drawBitmap(boltImageAmbient, 0, 0, bitmapPaint);
          } else {
            // Same layers as the low-bit branch, but the paint's current anti-alias setting is
            // left as it is.
            canvas.drawBitmap(ambientBackgroundImage, 0, 0, bitmapPaint);

            if (isRound) {
              canvas.drawBitmap(ambientTicksCImage, 0, 0, bitmapPaint);

            } else {
              canvas.drawBitmap(ambientTicksSImage, 0, 0, bitmapPaint);
            }


            drawGadgetDate(canvas,bounds);
            canvas.save();
            canvas.rotate(hrRot, centerX, centerY);
            canvas.drawBitmap(ambientHourHandImage, 0, 0, bitmapPaint);
            canvas.rotate(minRot - hrRot, centerX, centerY);
            canvas.drawBitmap(ambientMinuteHandImage, 0, 0, bitmapPaint);
            canvas.restore();
            canvas.drawBitmap(boltImageAmbient, 0, 0, bitmapPaint);

          }
        } else {


          // Cycle through the background frames, one per draw.
          if (backgroundCounter < context.getResources().getInteger(R.integer.number_of_backgrounds_per_theme)) {
            // Paints one frame per draw and then advances, wrapping at the count. With 3 frames
            // the sequence is 0, 1, 2, 0. With a count of 0 the guard fails and no background is
            // painted.
            canvas.drawBitmap(backgroundImages.get(backgroundCounter), 0, 0, bitmapPaint);
            backgroundCounter++;

            if (backgroundCounter == context.getResources().getInteger(R.integer.number_of_backgrounds_per_theme)) {
              backgroundCounter = 0;
            }
          }

          if (isRound) {
            canvas.drawBitmap(ticksImageC, 0, 0, bitmapPaint);
          } else {
            canvas.drawBitmap(ticksImageS, 0, 0, bitmapPaint);
          }


          drawGadgetDate(canvas, bounds);
          canvas.save();
          canvas.rotate(hrRot, centerX, centerY);
          canvas.drawBitmap(hourHandImage, 0, 0, bitmapPaint);
          canvas.rotate(minRot - hrRot, centerX, centerY);
          canvas.drawBitmap(minuteHandImage, 0, 0, bitmapPaint);
          // Adds secRot - minRot so the second hand ends at secRot in total.
          canvas.rotate(secRot - minRot, centerX, centerY);
          canvas.drawBitmap(secondHandImage, 0, 0, bitmapPaint);
          canvas.restore();
          // Drawn after restore, so the bolt stays unrotated on top of the hands.
          canvas.drawBitmap(boltImage, 0, 0, bitmapPaint);
        }


    }


  /**
   * Builds a square gadget of side width/4, centred horizontally, whose bottom edge meets the
   * bottom of bounds. For 400x400 the side is 100, posX is 200 and posY is 350, giving the rect
   * (150,300,250,400). The day of the month is centred inside it.
   */
  private void drawGadgetDate(Canvas canvas, Rect bounds) {

    float posX = ((float) bounds.width()) / 2;

    float gadgetSize = ((float) bounds.width()) /4;
    float posY = bounds.height()-gadgetSize/2;

    Rect gadgetDateRect = new Rect((int)Math.floor(posX - gadgetSize/2), (int)Math.floor(posY-gadgetSize/2), (int)Math.floor(posX+gadgetSize/2), (int)Math.floor(posY+gadgetSize/2));

    // The text paint is reused across modes, so its colour has to be reset on every call. The date
    // bitmap is painted only outside ambient mode, full-size at the origin.
    if (isAmbient) {
      dateTextPaint.setColor(dateTextColorAmbient);
    } else {
      Log.v("DATE_TEST_image", "crta sliku sada");
      dateTextPaint.setColor(dateTextColor);
      canvas.drawBitmap(dateImage, 0, 0, bitmapPaint);
    }

    if(isLowBitAmbient){
      dateTextPaint.setAntiAlias(false);
    } else {
      dateTextPaint.setAntiAlias(true);
    }

    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    String curDay;

    // Pads to two digits, so 7 becomes "07".
    if (dayOfMonth < 10) {
      curDay = "0" + dayOfMonth;
    } else {
      curDay = String.valueOf(dayOfMonth);
    }

    float textXOffset = computeXOffset(curDay, dateTextPaint, gadgetDateRect);
    float textYOffset = computeYOffset(curDay, dateTextPaint, gadgetDateRect);

    canvas.drawText(curDay, textXOffset, textYOffset, dateTextPaint);
  }


  /**
   * Left edge of the text: the rect's centre minus half the measured advance width. For example, a
   * centre of 200 and a width of 40 gives 180.
   */
  private float computeXOffset(String text, Paint paint, Rect watchBounds) {

    float centerX = watchBounds.exactCenterX();
    float timeLength = paint.measureText(text);
    return centerX - (timeLength / 2.0f);

  }

  /**
   * Baseline at the centre plus half the glyph bounds height, so the digits sit roughly centred
   * vertically. A centre of 350 and a text height of 30 give 365.
   */
  private float computeYOffset(String text, Paint paint, Rect watchBounds) {
    float centerY = watchBounds.exactCenterY();
    Rect textBounds = new Rect();

    paint.getTextBounds(text, 0, text.length(), textBounds);

    int textHeight = textBounds.height();

    return textHeight/2.0f + centerY;
  }

    public void setBatteryPercent(int percent) {
        batteryPercent = percent;
    }

    public void setIsAmbient(boolean ambient) {
        isAmbient = ambient;
    }

    /**
     * Both flags are set together from one call, so neither can be updated alone here.
     */
    public void setIsBurnInProtectionAndAmbient(boolean burnInProtection, boolean bitAmbient) {
      isBurnInProtection = burnInProtection;
      isLowBitAmbient = bitAmbient;
    }

    /**
     * True if either burn-in protection or low-bit ambient is active.
     */
    public boolean getIsBurnInProtection() {
      return isBurnInProtection || isLowBitAmbient;
    }

    /**
     * Replacements take the current size of the images they replace. Calling this after
     * surfaceChanged makes them match the surface.
     */
    public void setHourHandImage(Bitmap hourHandImage, Bitmap ambientHourHandImage) {
        this.hourHandImage = getResizedBitmap(hourHandImage, this.hourHandImage.getWidth(), this.hourHandImage.getHeight());
        this.ambientHourHandImage = getResizedBitmap(ambientHourHandImage, this.ambientHourHandImage.getWidth(), this.ambientHourHandImage.getHeight());
    }

    public void setMinuteHandImage(Bitmap minuteHandImage, Bitmap ambientMinuteHandImage) {
      this.minuteHandImage = getResizedBitmap(minuteHandImage, this.minuteHandImage.getWidth(), this.minuteHandImage.getHeight());
      this.ambientMinuteHandImage = getResizedBitmap(ambientMinuteHandImage, this.ambientMinuteHandImage.getWidth(), this.ambientMinuteHandImage.getHeight());
    }

    public void setSecondHandImage(Bitmap secondHandImage) {
        this.secondHandImage = getResizedBitmap(secondHandImage, this.secondHandImage.getWidth(), this.secondHandImage.getHeight());
    }

    /**
     * Only the first backgroundImage.size() frames are replaced, each resized to the frame at the
     * same index. A longer input makes ArrayList.set throw IndexOutOfBoundsException.
     */
    public void setBackgroundImage(ArrayList<Bitmap> backgroundImage) {
            Log.v("BACKGROUND_TEST", "setBackgroundImage, size = " + backgroundImage.size() + ", old list size: " + backgroundImages.size());
            for (int i = 0; i < backgroundImage.size(); i++) {
              Log.v("BACKGROUND_TEST", "setBackgroundImage " + i);
              backgroundImages.set(i, getResizedBitmap(backgroundImage.get(i), backgroundImages.get(i).getWidth(), backgroundImages.get(i).getHeight()));
            }

    }

    public void setBoltImage(Bitmap image, Bitmap ambientImage) {
        boltImage = getResizedBitmap(image, boltImage.getWidth(), boltImage.getHeight());
        boltImageAmbient = getResizedBitmap(ambientImage, boltImageAmbient.getWidth(), boltImageAmbient.getHeight());
    }


    public void setTicksImage(Bitmap ticksImageC, Bitmap ambientTicksCImage, Bitmap ticksImageS, Bitmap ambientTicksSImage) {
        this.ticksImageC = getResizedBitmap(ticksImageC, this.ticksImageC.getWidth(), this.ticksImageC.getHeight());
        this.ambientTicksCImage = getResizedBitmap(ambientTicksCImage, this.ambientTicksCImage.getWidth(), this.ambientTicksCImage.getHeight());

        this.ticksImageS = getResizedBitmap(ticksImageS, this.ticksImageS.getWidth(), this.ticksImageS.getHeight());
        this.ambientTicksSImage = getResizedBitmap(ambientTicksSImage, this.ambientTicksSImage.getWidth(), this.ambientTicksSImage.getHeight());
    }

    /**
     * Updating dateTextColor keeps the new colour when drawGadgetDate resets the paint in
     * interactive mode. The ambient date colour is not changed here.
     */
    public void setDateTextPaint(int textColor, Typeface typeface,  Bitmap image) {
      dateTextColor = textColor;
      dateTextTypeface = typeface;
      dateTextPaint.setColor(textColor);
      dateTextPaint.setTypeface(typeface);
      dateImage = getResizedBitmap(image, dateImage.getWidth(), dateImage.getHeight());

    }

    public void setTicksAlwaysOn(boolean ticksAlwaysOn) {
      this.ticksAlwaysOn = ticksAlwaysOn;
    }

    public void setRound(boolean isRound) {
      this.isRound = isRound;
    }

    /**
     * Affects only the bitmap paint, not the date text paint. It is also the only way to turn
     * anti-aliasing back on after a low-bit ambient draw.
     */
    public void setAntiAlias(boolean antiAlias) {
      Log.v("WATCH_TEST", "anti alias: " + antiAlias);
      bitmapPaint.setAntiAlias(antiAlias);
    }

    /**
     * Every layer is stretched to width x height. The ambient background uses an unfiltered
     * createScaledBitmap, while the other layers go through the filtered getResizedBitmap. The
     * date font size stays at its resource dimension.
     */
    public void surfaceChanged(int width, int height) {
        hourHandImage = getResizedBitmap(hourHandImage, width, height);
        minuteHandImage = getResizedBitmap(minuteHandImage, width, height);
        secondHandImage = getResizedBitmap(secondHandImage, width, height);
        for (int i = 0; i < context.getResources().getInteger(R.integer.number_of_backgrounds_per_theme); i++) {
          Log.v("BACKGROUND_TEST", "surfaceChanged " + i);
          backgroundImages.set(i, getResizedBitmap(backgroundImages.get(i), width, height));
        }

        ticksImageC = getResizedBitmap(ticksImageC, width, height);
        ticksImageS = getResizedBitmap(ticksImageS, width, height);
        ambientHourHandImage = getResizedBitmap(ambientHourHandImage, width, height);
        ambientMinuteHandImage = getResizedBitmap(ambientMinuteHandImage, width, height);
        ambientBackgroundImage = Bitmap.createScaledBitmap(ambientBackgroundImage, width, height, false);
        ambientTicksCImage = getResizedBitmap(ambientTicksCImage, width, height);
        ambientTicksSImage = getResizedBitmap(ambientTicksSImage, width, height);

        boltImage = getResizedBitmap(boltImage, width, height);
        boltImageAmbient = getResizedBitmap(boltImageAmbient, width, height);

        dateImage = getResizedBitmap(dateImage, width, height);
    }

    /**
     * Draws bm into a new ARGB_8888 bitmap through a scale matrix anchored at the origin, with the
     * ratio being new size over old size. For example, 320x320 to 400x400 scales by 1.25 on both
     * axes; differing aspect ratios stretch unevenly.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bm.getWidth();
        float ratioY = newHeight / (float) bm.getHeight();
        float middleX = 0;
        float middleY = 0;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(output);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return output;
    }

}
