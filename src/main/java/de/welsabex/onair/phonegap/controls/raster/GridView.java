/*
 * Draws a scrollable TV program grid on a SurfaceView: stations are rows, time runs horizontally,
 * station logos sit in a left column and an hour timeline runs across the top. A dedicated render
 * thread loops, advancing flings through computeScroll. When a redraw has been requested, it calls
 * updateView, which swaps in pending data or logos and then composes the frame from cached bitmap
 * tiles rendered on demand. Touch input arrives on the UI thread through the gesture detector and
 * only moves currentViewPort or records a tap point before requesting a redraw; the next frame
 * resolves the tap to an airing and hands it back through a Handler. Airings arrive through
 * setNewData and logos through a download queue, and both wait in lock-guarded hand-off fields
 * until the render thread takes them. Time maps linearly to content x: seconds since baseTimestamp
 * divided by pixelPerHour.
 */
package de.welsabex.onair.phonegap.controls.raster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.StationAiringsActivity;
import de.welsabex.onair.phonegap.daos.Airing;
import de.welsabex.onair.phonegap.daos.AiringsRecordSet;
import de.welsabex.onair.phonegap.daos.AiringsResultSet;
import de.welsabex.onair.phonegap.daos.Station;
import de.welsabex.onair.phonegap.fragments.OnAiringSelectedListener;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

public class GridView extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener
{

	/**
	 * Quarter-hour step of 900 seconds, used to snap airing times and baseTimestamp.
	 */
	private static final long QUARTER_SECONDS = TimeUnit.MINUTES.toSeconds( 15 );
	private static final long HALF_SECONDS = TimeUnit.MINUTES.toSeconds( 30 );
	private static final long HOUR_SECONDS = TimeUnit.HOURS.toSeconds( 1 );
	/**
	 * Values of scrollDirection once a gesture locks to one axis; 0 means not locked yet.
	 */
	private static final int kScrollDirectionHorizontally = 1;
	private static final int kScrollDirectionVertically = -1;

	/**
	 * One cached bitmap block of the grid, timeline or station column; x and y are block indices,
	 * not pixels. Grid tiles use both, time tiles only x, station tiles only y.
	 */
	private static class Tile
	{
		Tile( int X, int Y )
		{
			x = X;
			y = Y;
		}

		public int x;
		public int y;
		Bitmap bitmap;
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * constructing the view; redrawGrid posts to it from the render thread so the listener runs on
	 * that thread instead.
	 */
	private final GridViewHandler mGridViewHandler = new GridViewHandler();
	private class GridViewHandler extends Handler
	{
		static final int MESSAGE_AIRING_SELECTED = 1;

		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
			case MESSAGE_AIRING_SELECTED:
					onAiringSelected( (Airing)msg.obj );
					return;
			}
		}
	};

	/**
	 * Guards mImageChunks between download callbacks and the render thread.
	 */
	private final Object mLock = new Object();

	/**
	 * padding is the text inset inside a block; margin is the 1dp gap left on the right and bottom
	 * of each block.
	 */
	private int padding;
	private int margin;
	private int timelineHeight;
	private int stationWidth;
	private int stationHeight;
	private int tileHeight;
	private int tileWidth;
	/**
	 * Station rows per grid or station tile; tileHeight is this many stationHeights.
	 */
	private int numberOfStationsPerTile = 4;
	/**
	 * Divisor turning seconds into pixels: content x = (epochSecond - baseTimestamp) /
	 * pixelPerHour, and taps multiply by it to get back to seconds.
	 */
	private int pixelPerHour;
	/**
	 * Epoch second at content x = 0: the earliest airing start floored to a quarter hour.
	 */
	private long baseTimestamp;

	private RenderThread mRenderThread = null;

	/**
	 * Content size in pixels, recomputed on new data; constrainViewport and onFling bound
	 * scrolling by it.
	 */
	private int scrollContentWidth = 0;
	private int scrollContentHeight = 0;
	/**
	 * Viewport snapshot taken at touch down; onScroll adds total displacement to it and flings
	 * take their size from it.
	 */
	private Rect lastViewPort;
	/**
	 * Visible area in content pixels; written by the UI thread and read by the render thread each
	 * frame.
	 */
	private Rect currentViewPort = new Rect();
	private OverScroller scroller;
	private DisplayMetrics metrics;

	/**
	 * Path reused by every draw routine; each resets it before adding shapes.
	 */
	private Path rect = new Path();
	private Paint textPaint = new Paint();
	private Paint textHighlightPaint = new Paint();
	private Paint textNowPaint = new Paint();
	private Paint timeTextPaint = new Paint();
	private Paint tilePaint = new Paint();
	private Paint tilePaintAlternating = new Paint();
	private Paint backgroundPaint = new Paint();
	/**
	 * Alpha 1 makes a single shadow strip almost invisible, so overlapping strips build up.
	 */
	private Paint shadowPaint = new Paint();
	private Paint elapsedViewPaint = new Paint();


	/**
	 * scrollLocked and scrollDirection fix one axis per drag. isScrolling is true while a finger
	 * moves, and together with an unfinished fling it stops new tiles from being created, so
	 * frames during motion only show cached tiles.
	 */
	private boolean scrollLocked = false;
	private boolean isScrolling = false;

	private int scrollDirection = 0;

	/**
	 * Tile caches, searched linearly each frame and emptied on new data; station tiles are also
	 * emptied when logos arrive.
	 */
	private List<Tile> gridTiles = new ArrayList<>();
	private List<Tile> timeTiles = new ArrayList<>();
	private List<Tile> stationsTiles = new ArrayList<>();

	/**
	 * State of the moving frame-rate average kept by calcFPS.
	 */
	private long lastTime = 0;
	private double fps = 0;

	/**
	 * Set by a tap, consumed and cleared by the next redrawGrid.
	 */
	private boolean drawSelectedProgram = false;
	private Point selectedPoint = new Point( 0, 0 );
	private OnAiringSelectedListener _airingSelectedListener = null;

    /**
     * Date of the shown schedule; scrollToNow and scrollToPrimetime build their target times on
     * it.
     */
    private ZonedDateTime mSelectedDateTime = ZonedDateTime.now();
    private AiringsResultSet mResultSet = null;
	/**
	 * Logos keyed by station id; a concurrent map because render-thread code both reads it and
	 * checks it for missing logos.
	 */
	private ConcurrentMap<Long, Bitmap> mStationLogos = new ConcurrentHashMap<>();
	private StationImageDownloadQueue mStationImagesQueue = null;

    /**
     * Pending data handed from setNewData to the render thread, guarded by the view's own monitor.
     */
    private Pair<ZonedDateTime, AiringsResultSet> mNewData = null;
	/**
	 * Logo batches not yet merged into mStationLogos; takeImageChunks replaces the whole map under
	 * mLock.
	 */
	private Map<Long, Bitmap> mImageChunks = new HashMap<>();

    private GestureDetectorCompat mGestureDetector;

	private TextFormatHelper mTextFormatHelper;

	public GridView( Context context )
	{
		super( context );
	}

	/**
	 * Only this constructor sets up metrics, sizes, paints, scroller, gesture detector and text
	 * helper; the other two call only the superclass constructor.
	 */
	public GridView( Context context, AttributeSet attr )
	{
		super( context, attr );

		metrics = getResources().getDisplayMetrics();
		// Example: density 2 gives 24/2 = 12 seconds per pixel and tileWidth (3600/12)*2 = 600 px,
		// two hours per tile. On screens wider than 600dp the divisor becomes 16/2 = 8, so an hour
		// takes 450 px instead of 300.
		pixelPerHour = (int)( 24 / metrics.density );
		if ( metrics.widthPixels / metrics.density > 600 )
			pixelPerHour = (int)( 16 / metrics.density );

		stationHeight = (int)getResources().getDimension( R.dimen.gridViewStationHeight );
		// Reads the same dimension as stationHeight, so station cells are square.
		stationWidth = (int)getResources().getDimension( R.dimen.gridViewStationHeight );
		timelineHeight = (int)getResources().getDimension( R.dimen.listItemHeaderHeight );
		// Each grid and timeline tile spans two hours of content.
		tileWidth = (int)( ( HOUR_SECONDS / pixelPerHour ) * 2 );
		tileHeight = stationHeight * numberOfStationsPerTile;
		padding = (int)( getResources().getDimension( R.dimen.gridViewPadding ) / 1.3 );
		margin = (int)( 1 * metrics.density );

        textPaint.setTextSize( (int)getResources().getDimension( R.dimen.gridViewTextSize ) );
		textNowPaint.setTextSize( (int)getResources().getDimension( R.dimen.gridViewTextSize ) );
		textHighlightPaint.setTextSize( (int)getResources().getDimension( R.dimen.gridViewTextSize ) );
		timeTextPaint.setTextSize( (int)getResources().getDimension( R.dimen.gridViewTextSizeSmall ) );
		backgroundPaint.setTextSize( (int)getResources().getDimension( R.dimen.textSizeSmall ) );

		Typeface font0 = Typeface.create( "sans-serif-medium", Typeface.NORMAL );
		timeTextPaint.setTypeface( font0 );
		backgroundPaint.setTypeface( font0 );

        textPaint.setColor( getResources().getColor( R.color.black ) );
        textPaint.setAntiAlias( true );
		textNowPaint.setColor( getResources().getColor( R.color.red ) );
		textNowPaint.setAntiAlias( true );
        textHighlightPaint.setColor( getResources().getColor( R.color.blue ) );
        textHighlightPaint.setAntiAlias( true );
		timeTextPaint.setColor( getResources().getColor( R.color.gray ) );
		timeTextPaint.setAntiAlias( true );
		tilePaint.setColor( getResources().getColor( R.color.white ) );
		tilePaintAlternating.setColor( getResources().getColor( R.color.whiteAlternating ) );
		backgroundPaint.setColor( getResources().getColor( R.color.lightGray ) );

		shadowPaint.setColor( getResources().getColor( R.color.black ) );
		shadowPaint.setAlpha( 1 );
		
		elapsedViewPaint.setColor( getResources().getColor( R.color.red ) );
		elapsedViewPaint.setAlpha( 20 ); 		
		setBackgroundColor(Color.TRANSPARENT);
		
		scroller = new OverScroller( context );
		// Surface callbacks start and stop the render thread.
		getHolder().addCallback( this );
        mGestureDetector = new GestureDetectorCompat(context, this);

		mTextFormatHelper = new TextFormatHelper(context);
	}

	public GridView( Context context, AttributeSet attr, int defStyle )
	{
		super( context, attr, defStyle );
	}

	/**
	 * Only raises the render thread's flag; with no thread running nothing happens, and a newly
	 * started thread draws anyway because its flag starts true.
	 */
	private void postUpdate()
	{
		if ( mRenderThread != null )
		{
			mRenderThread.invalidate();
		}
	}

	public void surfaceCreated( SurfaceHolder holder )
	{
		// A new thread is made for each surface; viewport, data and caches stay in the view
		// between surfaces.
		mRenderThread = new RenderThread( getHolder(), this );
		mRenderThread.setRunning( true );
		mRenderThread.start();
	}

	public void surfaceDestroyed( SurfaceHolder holder )
	{
		if ( mStationImagesQueue != null )
			mStationImagesQueue.cancel();

		// Stops the loop, then blocks until the thread exits; an interrupt just retries join, so
		// this returns only once the thread has finished using the holder's canvas.
		mRenderThread.setRunning( false );

		boolean retry = true;

		while ( retry )
		{
			try
			{
				mRenderThread.join();
				mRenderThread = null;
				retry = false;
			}
			catch ( InterruptedException e )
			{
				// we will try it again and again...
			}
		}
	}

	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		// Keeps the top-left scroll position and takes on the new surface size.
		currentViewPort = new Rect( currentViewPort.left, currentViewPort.top, currentViewPort.left + width, currentViewPort.top + height );
		postUpdate();
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
        // The detector runs first, so onDown and onScroll see isScrolling as left by the previous
        // event.
        mGestureDetector.onTouchEvent(event);

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch ( action )
		{
			case MotionEvent.ACTION_POINTER_UP:
			{
				isScrolling = false;
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				isScrolling = true;
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				isScrolling = false;
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			{
				isScrolling = false;
			}
		}

		// Returns true for every event so the view keeps receiving the rest of the gesture.
		return true;
	}

    // PHONEGAP START PHONEGAP

    @Override
    public boolean onDown(MotionEvent e) {

        // Each onScroll rebuilds the viewport from this snapshot plus the displacement since touch
        // down; the axis lock is reset for the new gesture.
        lastViewPort = new Rect( currentViewPort.left, currentViewPort.top, currentViewPort.right, currentViewPort.bottom );
        scrollLocked = false;
        scrollDirection = 0;

        return true;
    }

    @Override
    public void onShowPress( MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // Taps on the timeline are ignored, taps in the station column open that station's
        // airings, and taps elsewhere are resolved during the next frame.
        if ( y < timelineHeight )
        {
            return true;
        }

        if ( x < stationWidth )
        {
            // Example: stationHeight 96, timelineHeight 48, view top 200 and tap y 300 give
            // floor(452/96) = 4, the fifth station.
            int stationIndex = (int) Math.floor((y + currentViewPort.top - timelineHeight) / stationHeight);
            if ( mResultSet != null && stationIndex < mResultSet.size() && stationIndex >= 0 ) {
                Station station = mResultSet.getByStationIndex(stationIndex).getStation();
                // Casts the context to Activity, so the view must be hosted by an Activity.
                getContext().startActivity(StationAiringsActivity.createIntent(station.id(), station.title(), (Activity) getContext()));
            }
        }
        else
        {
            // Only records the point; redrawGrid finds the airing using the viewport of that
            // frame.
            drawSelectedProgram = true;
            selectedPoint.set((int)x, (int)y);
            postUpdate();
        }
        return true;
    }


    @Override
    public boolean onScroll(MotionEvent initialEvent, MotionEvent secondEvent, float distanceX,
                            float distanceY) {

        // Displacement since touch down, not since the last event; a finger moving left gives a
        // positive deltaX and moves the viewport right.
        float deltaX = initialEvent.getX() - secondEvent.getX();
        float deltaY = initialEvent.getY() - secondEvent.getY();

        // The first time one axis has moved more than 10 px and over twice the other, the gesture
        // locks to that axis until the next onDown. Example: dx 30, dy 12 locks horizontally (30 >
        // 24); dx 30, dy 16 does not.
        if ( !scrollLocked && Math.abs( deltaX ) > 10 && Math.abs( deltaX ) > Math.abs( 2 * deltaY ) )
        {
            scrollLocked = true;
            scrollDirection = kScrollDirectionHorizontally;
        }
        else if ( !scrollLocked && Math.abs( deltaY ) > 10 && Math.abs( deltaY ) > Math.abs( 2 * deltaX ) )
        {
            scrollLocked = true;
            scrollDirection = kScrollDirectionVertically;
        }

        if ( scrollLocked )
        {
            // Replacing the locked-out delta with currentViewPort minus lastViewPort keeps that
            // axis exactly where it already is.
            if ( scrollDirection == kScrollDirectionHorizontally )
                deltaY = currentViewPort.top - lastViewPort.top;
            else
                deltaX = currentViewPort.left - lastViewPort.left;
        }

		Rect viewport = new Rect( Math.round( lastViewPort.left + deltaX ), Math.round( lastViewPort.top + deltaY ), Math.round( lastViewPort.right + deltaX ), Math.round( lastViewPort.bottom + deltaY ) );
		constrainViewport( viewport, deltaX, deltaY );
		currentViewPort = viewport;
		postUpdate();

        return true;
    }


    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                           float velocityY) {
		// Stops any running fling and starts a new one from the current viewport, with velocities
		// negated because content moves against the finger. The render thread steps it through
		// computeScroll, where constrainViewport also keeps the viewport's right edge inside the
		// content.
		scroller.forceFinished( true );
		scroller.setFriction( 0.2f );
		scroller.fling( currentViewPort.left, currentViewPort.top,
				(int)( -velocityX ), (int)( -velocityY ),
				0, scrollContentWidth,
				0, scrollContentHeight);

		return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    // PHONEGAP END PHONEGAP

	public void SetOnAiringSelectedListener( final OnAiringSelectedListener listener )
	{
		_airingSelectedListener = listener;
	}

	public void onPause()
	{

	}

	public void onResume()
	{
		// Jumps to the current time only while the view is still at its left edge, so a scrolled
		// position survives pause and resume.
		if ( currentViewPort.left == 0 )
			scrollToNow();
	}

	/**
	 * Synchronized with setNewData, so the date and result set are taken together and a newer pair
	 * is never half-applied.
	 */
	private synchronized boolean takeNewData()
	{
		if ( mNewData != null )
		{
			mSelectedDateTime = mNewData.first;
			mResultSet = mNewData.second;
			mNewData = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Merges waiting logo batches into the logo map; true tells updateView to drop cached station
	 * tiles so they re-render with logos.
	 */
	private synchronized boolean takeStationImages()
	{
		if( chunksAvailable() )
		{
			mStationLogos.putAll(takeImageChunks());
			return true;
		}
		return false;
	}	

	/**
	 * May be called from any thread; the data takes effect on the next frame.
	 */
	public synchronized void setNewData( final ZonedDateTime date, final AiringsResultSet dataset )
	{
		mNewData = new Pair<>( date, dataset );
		postUpdate();
	}

	/**
	 * Runs on the handler's thread; a null airing or missing listener is ignored.
	 */
	private void onAiringSelected( final Airing airing )
	{
		if ( _airingSelectedListener != null && airing != null )
		{
			_airingSelectedListener.onAiringSelected( airing.station().id(), airing.id(), airing.title() );
		}
	}

	/**
	 * Called by the render thread with a locked canvas, once per invalidation. New data resets
	 * every tile cache and recomputes scroll extents before drawing, since every tile depends on
	 * baseTimestamp.
	 */
	public void updateView( final Canvas canvas )
	{
		if ( takeNewData() )
		{
			gridTiles.clear();
			stationsTiles.clear();
			timeTiles.clear();
			// Extreme starting values so the first airing sets both bounds.
			baseTimestamp = Long.MAX_VALUE;
			long maxTimestamp = Long.MIN_VALUE;

			final int stationCount = mResultSet.getData().size();
			for ( int i = 0; i < stationCount; ++i )
			{
				final List<Airing> list = mResultSet.getData().get( i ).getAirings();
				if ( list != null )
				{
					final int airingCount = list.size();
					for ( int j = 0; j < airingCount; ++j )
					{
						final Airing airing = list.get( j );
						baseTimestamp = Math.min( airing.start().toEpochSecond(), baseTimestamp );
						maxTimestamp = Math.max( airing.end().toEpochSecond(), maxTimestamp );
					}
				}
			}

			// Integer division floors both ends to a quarter hour, e.g. 20:07 becomes 20:00.
			// Example: a 24 h span at 12 seconds per pixel gives scrollContentWidth 86400/12 =
			// 7200 px.
			baseTimestamp = Math.round( baseTimestamp / QUARTER_SECONDS ) * QUARTER_SECONDS;
			maxTimestamp = Math.round( maxTimestamp / QUARTER_SECONDS ) * QUARTER_SECONDS;
			final long timeSpanInSeconds = maxTimestamp - baseTimestamp;
			scrollContentWidth = (int)( timeSpanInSeconds / pixelPerHour );
			scrollContentHeight = mResultSet.size() * stationHeight;

			// The first load, with the viewport still at left 0, starts at the current time; later
			// loads keep the scroll position.
			if ( currentViewPort.left == 0 )
				scrollToNow();

			// Starts downloads only for stations without a cached logo.
			loadStationImages( mResultSet );
		}
		
		if ( takeStationImages() )
		{
			stationsTiles.clear();
		}		

		redrawGrid( canvas );
	}
	
	/**
	 * Builds one frame in layers: white backdrop, grid tiles, the tapped block, elapsed-time
	 * shading, station column, timeline, then shadows, so later layers cover earlier ones at the
	 * edges. It works on a copy of currentViewPort because the UI thread can replace that field
	 * during the frame.
	 */
	private void redrawGrid( final Canvas canvas )
	{
		final Rect view = new Rect( currentViewPort.left, currentViewPort.top, currentViewPort.right, currentViewPort.bottom );

		rect.reset();
		rect.addRect( 0, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW );
		canvas.drawPath( rect, tilePaint );

		// Missing or empty data leaves only the white backdrop.
		if ( mResultSet == null || mResultSet.size() <= 0 )
			return;

		rect.reset();

		// One extra tile on each side of the visible range, negative starts clamped to 0. Example:
		// tileWidth 600, view left 1300 and right 2380 give columns 1 to 4.
		final int startX = (int)Math.floor( view.left / tileWidth ) - 1;
		final int endX = (int)Math.ceil( view.right / tileWidth ) + 1;
		final int startY = (int)Math.floor( view.top / tileHeight ) - 1;
		final int endY = (int)Math.ceil( view.bottom / tileHeight ) + 1;
		final int e = Math.max( startX, 0 );
		final int s = Math.max( startY, 0 );
		// Caps rows at station count / 4; e.g. 10 stations allow tile rows 0 to 2, the last
		// holding stations 8 and 9.
		final int en = Math.min( endY, mResultSet.size() / numberOfStationsPerTile );

		for ( int x = e; x <= endX; ++x )
		{
			for ( int y = s; y <= en; ++y )
			{
				Tile currentTile = null;

				boolean found = false;
				// After a miss the loop leaves currentTile at the last cached tile, which
				// recycledTile then measures distances from.
				for ( Tile tile: gridTiles )
				{
					currentTile = tile;
					if ( tile.x == x && tile.y == y )
					{
						found = true;
						break;
					}
				}

				if ( !found )
				{
                    // While moving, missing tiles are left blank rather than rendered, keeping
                    // frames short.
                    if ( !scroller.isFinished() || isScrolling )
                        continue;

					int screenHeight = canvas.getHeight();
					int numberOfTilesPerScreen = (int)Math.ceil( screenHeight / (float)tileHeight );
					// Beyond eight screens' worth of tiles, an existing tile's bitmap is reused
					// instead of allocating a new one.
					boolean recycleTile = gridTiles.size() > numberOfTilesPerScreen * 8;

					if ( recycleTile )
					{
						currentTile = recycledTile( currentTile, gridTiles );

						currentTile.x = x;
						currentTile.y = y;
					}
					else
					{
						currentTile = new Tile( x, y );
						try
						{
							// RGB_565 uses two bytes per pixel. Allocation failures, including
							// OutOfMemoryError, are caught and leave the tile without a bitmap; it
							// is still cached, renderGridTile skips it and it is never drawn.
							currentTile.bitmap = Bitmap.createBitmap( tileWidth, tileHeight, Bitmap.Config.RGB_565 );
						}
						catch ( Throwable e2 )
						{
							e2.printStackTrace();
						}
					}

					gridTiles.add( currentTile );
					renderGridTile( currentTile );
				}

				if ( currentTile.bitmap != null )
				{
					final Rect rctSrc = new Rect( 0, 0, tileWidth, tileHeight );
					// Tile-local x maps to screen tileWidth*x - view.left + stationWidth; adding
					// stationWidth here cancels the one subtracted in renderGridTile, so an airing
					// lands at screen (start - baseTimestamp)/pixelPerHour - view.left.
					final int screenX = tileWidth * x - view.left;
					final int screenY = tileHeight * y - view.top;

					final Rect rctDest = new Rect( screenX + stationWidth, screenY + timelineHeight,
							screenX + rctSrc.right + stationWidth, screenY + rctSrc.bottom + timelineHeight );
					canvas.drawBitmap( currentTile.bitmap, rctSrc, rctDest, null );
				}
			}
		}

		if ( drawSelectedProgram )
		{
			// Inverse of the content mapping. Example: 12 seconds per pixel, view left 3000 and
			// tap x 150 give baseTimestamp + 37800, ten and a half hours in.
			final int stationIndex = (int)Math.floor( ( selectedPoint.y + view.top - timelineHeight ) / stationHeight );
			final long timestamp = baseTimestamp + ( ( selectedPoint.x + view.left ) * pixelPerHour );

			if ( stationIndex < mResultSet.size() )
			{
				final AiringsRecordSet set = mResultSet.getByStationIndex( stationIndex );
				if ( set != null && set.getAirings() != null )
				{
					final int airingCount = set.getAirings().size();
					for ( int i = 0; i < airingCount; ++i )
					{
						final Airing airing = set.getAirings().get( i );
						final long startSec = Math.round( airing.start().toEpochSecond() / QUARTER_SECONDS ) * QUARTER_SECONDS;
						final long endSec = Math.round( airing.end().toEpochSecond() / QUARTER_SECONDS ) * QUARTER_SECONDS;

						// Takes the first airing in list order whose snapped end lies after the
						// tapped time, skipping airings that snap to zero length.
						if ( timestamp < endSec && endSec != startSec )
						{
							final int top = ( stationIndex * stationHeight ) - view.top + timelineHeight;
							final int bottom = top + stationHeight - margin;
							final int left = ( (int)( startSec - baseTimestamp ) / pixelPerHour ) - view.left;
							final int right = ( (int)( endSec - baseTimestamp ) / pixelPerHour ) - margin - view.left;
							// Marks the block with backgroundPaint in this frame only; nothing is
							// stored in a tile, so the next frame drops the mark.
							canvas.drawRect( left, top, right, bottom, backgroundPaint );

                            // The listener is reached through the handler rather than called from
                            // the render thread.
                            Message m = mGridViewHandler.obtainMessage( GridViewHandler.MESSAGE_AIRING_SELECTED, airing );
                            mGridViewHandler.sendMessage( m );
                            break;
						}
					}
				}
			}
			// Cleared whether or not an airing matched, so each tap is handled once.
			drawSelectedProgram = false;
		}

		long currentTimeInSeconds = ZonedDateTime.now().toEpochSecond();
		// Shading runs up to the current time floored to a quarter hour; the station and timeline
		// tiles drawn after it cover its left and top parts.
		currentTimeInSeconds = (long)Math.floor( currentTimeInSeconds / (double) QUARTER_SECONDS ) * QUARTER_SECONDS;
		final int nowOffset = (int)( ( currentTimeInSeconds - baseTimestamp ) / pixelPerHour ) - margin - view.left;
		
		rect.reset();
		rect.addRect( 0, 0, nowOffset, canvas.getHeight(), Path.Direction.CW );
		canvas.drawPath(rect, elapsedViewPaint);
		

		// Station tiles vary only by row; during motion, missing rows are painted white.
		for ( int y = s; y <= en; ++y )
		{
			Tile currentTile = null;

			boolean found = false;
			for ( Tile tile: stationsTiles )
			{
				currentTile = tile;
				if ( tile.y == y )
				{
					found = true;
					break;
				}
			}

			final Rect rctSrc = new Rect( 0, 0, stationWidth, tileHeight );
			final int screenY = tileHeight * y - view.top;

			final Rect rctDest = new Rect( 0, screenY + timelineHeight,
					rctSrc.right, screenY + timelineHeight + rctSrc.bottom );

			if ( !found )
			{
                if ( !scroller.isFinished() || isScrolling )
                {
                    canvas.drawRect( rctDest, tilePaint );
                    continue;
                }

				int screenHeight = canvas.getHeight();
				int numberOfTilesPerScreen = (int)Math.ceil( screenHeight / (float)tileHeight );
				// Allows two screens of station tiles before reuse.
				boolean recycleTile = stationsTiles.size() > numberOfTilesPerScreen * 2;

				if ( recycleTile )
				{
					currentTile = recycledTile( currentTile, stationsTiles );

					currentTile.x = 0;
					currentTile.y = y;
				}
				else
				{
					currentTile = new Tile( 0, y );
					try
					{
						currentTile.bitmap = Bitmap.createBitmap( stationWidth, tileHeight, Bitmap.Config.RGB_565 );
					}
					catch ( Throwable e2 )
					{
						e2.printStackTrace();
					}
				}

				stationsTiles.add( currentTile );
				renderStationTile( currentTile );
			}

			if ( currentTile.bitmap != null )
				canvas.drawBitmap( currentTile.bitmap, rctSrc, rctDest, null );
		}

		// Timeline tiles are placed from screen x 0 without the stationWidth shift, so hour
		// positions follow the same content mapping as the grid.
		for ( int x = e; x <= endX; ++x )
		{
			Tile currentTile = null;

			boolean found = false;
			for ( Tile tile: timeTiles )
			{
				currentTile = tile;
				if ( tile.x == x )
				{
					found = true;
					break;
				}
			}

			final Rect rctSrc = new Rect( 0, 0, tileWidth, timelineHeight );
			final int screenX = tileWidth * x - view.left;

			final Rect rctDest = new Rect( screenX, 0, rctSrc.right + screenX, rctSrc.bottom );

			if ( !found )
			{
                if ( !scroller.isFinished() || isScrolling )
                {
                    canvas.drawRect( rctDest, tilePaint );
                    continue;
                }

				// Fixed cap of ten timeline tiles before reuse.
				boolean recycleTile = timeTiles.size() > 10;

				if ( recycleTile )
				{
					currentTile = recycledTile( currentTile, timeTiles );

					currentTile.x = x;
					currentTile.y = 0;
				}
				else
				{
					currentTile = new Tile( x, 0 );
					try
					{
						currentTile.bitmap = Bitmap.createBitmap( tileWidth, timelineHeight, Bitmap.Config.RGB_565 );
					}
					catch ( Throwable e2 )
					{
						e2.printStackTrace();
					}
				}

				timeTiles.add( currentTile );
				renderTimeTile( currentTile );
			}

			if ( currentTile.bitmap != null )
				canvas.drawBitmap( currentTile.bitmap, rctSrc, rctDest, null );
		}

        for ( int i = 1; i < 4; ++i )
        {
            // layered translucent strips build a soft shadow
            // shadow below the timeline
            rect.reset();
			// Pass i covers i*density pixels, so the pixels nearest the edge are painted by all
			// three passes and the outermost by one.
			rect.addRect( stationWidth, timelineHeight, currentViewPort.right, timelineHeight + ( metrics.density * i ), Path.Direction.CW );
            canvas.drawPath( rect, shadowPaint );

            // shadow right of the station column
			rect.addRect( stationWidth, timelineHeight, stationWidth + ( metrics.density * i ), currentViewPort.bottom, Path.Direction.CW );
            canvas.drawPath( rect, shadowPaint );
        }
    }
	
	/**
	 * Removes and returns the tile farthest, by Manhattan distance in tile indices, from the
	 * reference tile, so tiles near the view stay cached. If all distances are 0 the first tile is
	 * taken. The list must not be empty; callers only recycle when it exceeds their threshold.
	 */
	private Tile recycledTile( Tile currentTile, List<Tile> list )
	{
		int dist = 0;
		int index = 0;
		int currentIndex = 0;
		for ( Tile t: list )
		{
			int newDist = Math.abs( t.x - currentTile.x ) + Math.abs( t.y - currentTile.y );
			if ( newDist > dist )
			{
				dist = newDist;
				index = currentIndex;
			}
			currentIndex++;
		}
		Tile tile = list.get( index );
		list.remove( index );
		
		return tile;
	}

	/**
	 * Paints one tile's station rows and airing blocks into its bitmap; the margin gaps and
	 * stretches without airings show backgroundPaint.
	 */
	private void renderGridTile( final Tile tile )
	{
		if ( tile == null || tile.bitmap == null )
			return;

		final Canvas canvas = new Canvas( tile.bitmap );

		rect.reset();
		rect.addRect( 0, 0, tileWidth, tileHeight, Path.Direction.CW );
		canvas.drawPath( rect, backgroundPaint );

		// With four stations per tile this covers rows tile.y*4 up to, but not including,
		// (tile.y+1)*4, cut at the station count.
		final int fromStationIndex = (int)Math.floor( ( ( tile.y * tileHeight ) / (double)stationHeight ) );
		final int toStationIndex = (int)Math.ceil( ( ( (tile.y + 1) * tileHeight ) / (double)stationHeight ) );
		final int s = Math.max( fromStationIndex, 0 );
		final int e = Math.min( mResultSet.size(), toStationIndex );

		// Time range covered by the tile, widened to quarter hours; airings wholly outside are
		// skipped. stationWidth is added because local x 0 sits at content x tile.x*tileWidth +
		// stationWidth.
		final long firstTime = Math.round(Math.floor(((((long)tile.x * tileWidth) + stationWidth) * pixelPerHour) / (double) QUARTER_SECONDS) * QUARTER_SECONDS + baseTimestamp);
		final long lastTime = Math.round( Math.ceil( ( ( ( (long)( tile.x + 1 ) * tileWidth ) + stationWidth ) * pixelPerHour ) / QUARTER_SECONDS ) * QUARTER_SECONDS + baseTimestamp );
		final long nowSec = ZonedDateTime.now().toEpochSecond();

		for ( int i = s; i < e; ++i )
		{
			final AiringsRecordSet set = mResultSet.getByStationIndex( i );

			if ( set == null || set.getAirings() == null )
				continue;

			// Row bounds inside the tile; bottom stops margin short to leave a gap line.
			final long top = i * stationHeight - ( tile.y * tileHeight );
			final long bottom = top + stationHeight - margin;

			final int airingCount = set.getAirings().size();
			for ( int j = 0; j < airingCount; ++j )
			{
				final Airing airing = set.getAirings().get( j );
				final long startSec = Math.round( airing.start().toEpochSecond() / QUARTER_SECONDS ) * QUARTER_SECONDS;
				final long endSec = Math.round( airing.end().toEpochSecond() / QUARTER_SECONDS ) * QUARTER_SECONDS;

				if ( endSec < firstTime || startSec > lastTime || endSec == startSec )
					continue;

				// Converts snapped times to tile-local pixels. Example: 12 seconds per pixel,
				// tileWidth 600, stationWidth 96, tile.x 1, start two hours after base: 600 - 600
				// - 96 = -96, so the block begins off the left edge and is clipped.
				final long left = ( ( startSec - baseTimestamp ) / pixelPerHour ) - ( tile.x * tileWidth ) - stationWidth;
				// No block begins left of where tile 0 begins, which at view left 0 is the right
				// edge of the station column, so text there starts just right of the column.
				final long leftLimited = Math.max(left, -tile.x*tileWidth);
				final long right = ( ( endSec - baseTimestamp ) / pixelPerHour ) - margin - ( tile.x * tileWidth ) - stationWidth;

				rect.reset();
				rect.addRect( leftLimited, top, right, bottom, Path.Direction.CW );
				
	            // Even and odd station rows alternate between two fills.
	            if(i % 2 == 0)
	            	canvas.drawPath( rect, tilePaint );
	            else
	            	canvas.drawPath( rect, tilePaintAlternating);

				// Pixel width of the block's visible part; blocks narrower than three paddings get
				// no text.
				long widthInSeconds = right - leftLimited;
				if ( widthInSeconds < padding * 3 )
					continue;

				int textWidth = (int)textPaint.measureText( airing.title() );
				// singleLine means the whole title fits. Otherwise words are dropped from the end
				// until the rest fits, and a title with no usable space becomes empty. Example:
				// "Late Night Show" may shorten to "Late Night", leaving "Show" for the second
				// line.
				boolean singleLine = textWidth <= widthInSeconds - ( padding * 2 );
				String titleText = airing.title();
				while ( textWidth > widthInSeconds - ( padding * 2 ) )
				{
					int lastSpace = titleText.lastIndexOf( " " );
					if ( lastSpace <= 0 )
					{
						titleText = "";
						break;
					}

					titleText = titleText.substring( 0, lastSpace );
					textWidth = (int)textPaint.measureText( titleText );
				}

				// Highlighted airings use the blue paint, the one running now the red paint, the
				// rest black.
				Paint paint = textPaint;
				if(airing.highlight())
				{
					paint = textHighlightPaint;
				}
				else if ( startSec <= nowSec && endSec > nowSec )
				{
					paint = textNowPaint;
				}

                // The title sits 2dp above the vertical middle of the row.
                canvas.drawText( titleText, leftLimited + padding, ( ( top + bottom ) / 2L ) - ( 2.0f * metrics.density ), paint );

				// The second line is the start time when the title fit whole, otherwise the words
				// cut from the title.
				String timeText = singleLine ? mTextFormatHelper.formatTime(airing.start()) : airing.title().substring( titleText.length() ).trim();
				textWidth = (int)textPaint.measureText( timeText );

				// A second line that fits within the padded width is drawn whole and the block is
				// done.
				if ( textWidth <= widthInSeconds - ( padding * 2 ) )
				{
					if ( singleLine )
						canvas.drawText( timeText, leftLimited + padding, ( ( top + bottom ) / 2L ) + textPaint.getTextSize(), timeTextPaint );
					else
                        canvas.drawText( timeText, leftLimited + padding, ( ( top + bottom ) / 2L ) + textPaint.getTextSize() - ( 2.0f * metrics.density ), paint );
					continue;
				}

				// Otherwise characters are cut from the end until the text fits within width minus
				// three paddings, leaving room for the ellipsis appended next.
				while ( textWidth > widthInSeconds - ( padding * 3 ) && timeText.length() > 0 )
				{
					timeText = timeText.substring( 0, timeText.length() - 1 );
					textWidth = (int)textPaint.measureText( timeText );
				}

				timeText = timeText.trim() + "\u2026";
				// With an empty title, the shortened text is centred vertically in the row instead
				// of sitting on the second line.
				if ( TextUtils.isEmpty( titleText ) )
				{
                    canvas.drawText( timeText, leftLimited + padding, ( ( ( top + bottom ) / 2L ) + ( textPaint.getTextSize() / 2.0f ) - ( 2.0f * metrics.density ) ), paint );
				}
				else if ( singleLine )
				{
					canvas.drawText( timeText, leftLimited + padding, ( ( top + bottom ) / 2L ) + textPaint.getTextSize(), timeTextPaint );
				}
				else
				{
					canvas.drawText( timeText, leftLimited + padding, ( ( top + bottom ) / 2L ) + textPaint.getTextSize(), paint );
				}
			}
		}
	}

	/**
	 * Draws hour labels and half-hour dots for the span of one tile, two hours at the default
	 * sizes.
	 */
	private void renderTimeTile( final Tile tile )
	{
		if ( tile == null || tile.bitmap == null )
			return;

		final Canvas canvas = new Canvas( tile.bitmap );

		rect.reset();
		rect.addRect( 0, 0, tileWidth, timelineHeight, Path.Direction.CW );
		canvas.drawPath( rect, tilePaint );

		// Start and end time of the tile, rounded out to whole hours; labels falling outside the
		// bitmap are clipped.
		final long firstTimeInSec = (long)Math.floor( ( tile.x * tileWidth * pixelPerHour ) + baseTimestamp );
		final long lastNextTimeInSec = (long)Math.ceil( ( ( tile.x + 1 ) * tileWidth * pixelPerHour ) + baseTimestamp );
		final long firstTime = (long)Math.floor( (double)firstTimeInSec / HOUR_SECONDS ) * HOUR_SECONDS;
		final long lastNextTime = (long)Math.ceil( lastNextTimeInSec / HOUR_SECONDS ) * HOUR_SECONDS;

		ZonedDateTime startDateTime = Instant.ofEpochSecond( firstTime ).atZone( ZoneId.systemDefault() );
		
		for ( long t = firstTime; t <= lastNextTime; t += HOUR_SECONDS )
		{
			// Each label starts 20dp before its hour position.
			final int x = (int)( ( ( t - baseTimestamp ) / pixelPerHour ) - ( tile.x * tileWidth ) - (20.0f * metrics.density) );

			// startDateTime advances one hour per pass alongside t and is formatted in the system
			// time zone.
			final String timeString = mTextFormatHelper.formatTime(startDateTime);
			startDateTime = startDateTime.plusHours(1);

			canvas.drawText( timeString, x, +(17.0f * metrics.density), timeTextPaint );

			// Adding back the 20dp plus half an hour of pixels puts the dot on the half-hour mark,
			// midway down the timeline; at 12 seconds per pixel that is 150 px after the hour.
			final int xx = (int)( x + ( ( HALF_SECONDS / pixelPerHour ) + (20.0f * metrics.density) ) );
			final float yy = ( ( (float)timelineHeight - (2.0f * metrics.density) ) / 2.0f ) + metrics.density;

			canvas.drawCircle( xx, yy, ( 2.0f * metrics.density ) + metrics.density, backgroundPaint );
		}
	}

	/**
	 * Draws the logos of the tile's station rows on white; stations without a loaded logo stay
	 * blank until takeStationImages clears this cache.
	 */
	private void renderStationTile( final Tile tile )
	{
		if ( tile == null || tile.bitmap == null )
			return;

		final Canvas canvas = new Canvas( tile.bitmap );

		rect.reset();
		rect.addRect( 0, 0, stationWidth, tileHeight, Path.Direction.CW );
		canvas.drawPath( rect, tilePaint );

		final int fromStationIndex = (int)Math.floor( ( ( tile.y * tileHeight ) / (double)stationHeight ) );
		final int toStationIndex = (int)Math.ceil( ( ( (tile.y + 1) * tileHeight ) / (double)stationHeight ) );
		final int s = Math.max( fromStationIndex, 0 );
		final int e = Math.min( mResultSet.size(), toStationIndex );

		final Rect src = new Rect();
		final Rect dest = new Rect();

		for ( int i = s; i < e; ++i )
		{
			final Bitmap image = mStationLogos.get(mResultSet.getByStationIndex(i).getStation().id());

			if ( image != null )
			{
				final int imagePaddingPX = (int)(2.0f * getContext().getResources().getDisplayMetrics().density);
				// Scales the logo to fit the cell less 2dp on each side, keeping its aspect ratio.
				// Example: a 96 px cell at density 2 leaves 88 px; a 200x100 logo scales by
				// min(0.44, 0.88) to 88x44 and is drawn at x 4, y 26 within its row.
				float density = Math.min( (float) ( stationWidth - (2.0f * imagePaddingPX) ) / image.getWidth(), (float) ( stationHeight - (2.0f * imagePaddingPX) ) / image.getHeight() );
				int imageWidth = (int)(image.getWidth()*density);
				int imageHeight = (int)(image.getHeight()*density);
				int x = (stationWidth-imageWidth)/2;
                int y = (stationHeight-imageHeight)/2 + ( i * stationHeight ) - ( tile.y * tileHeight );

				src.set( 0, 0, image.getWidth(), image.getHeight() );
				rect.reset();
				// The right edge stationWidth - x mirrors the left inset and equals x + imageWidth
				// up to rounding.
				dest.set(x, y, stationWidth - x, y + imageHeight);

				canvas.drawBitmap( image, src, dest, null );
			}
		}
	}
	
	/**
	 * The render thread calls this on every loop pass, so flings advance on that thread.
	 */
	@Override
	public void computeScroll()
	{
		super.computeScroll();

		if ( scroller.computeScrollOffset() )
		{
			int scrollX = Math.round( scroller.getCurrX() );
			int scrollY = Math.round( scroller.getCurrY() );

			// A fling that reaches 0 on both axes is stopped. lastViewPort was set by the onDown
			// that began this gesture.
			if(scrollX == 0 && scrollY == 0)
			{
				scroller.forceFinished(true);
			}
			else
			{
				Rect viewport = new Rect( scrollX, scrollY, scrollX + lastViewPort.width(), scrollY + lastViewPort.height() );
				constrainViewport( viewport, 0, 0 );
				currentViewPort = viewport;

				postUpdate();
			}
		}
	}

	public void scrollToPrimetime()
	{
        // Evening start at 20:15 on the selected date, in the system zone.
        ZonedDateTime firstAiringTime = mSelectedDateTime.toLocalDate().atTime(20, 15).atZone(ZoneOffset.systemDefault());
		scrollToTimestamp(firstAiringTime.toEpochSecond());
	}

	public void scrollToNow()
	{
        // The current time of day on the selected date minus one hour, so the past hour stays in
        // view.
        ZonedDateTime firstAiringTime = mSelectedDateTime.toLocalDate().atTime(LocalTime.now()).atZone(ZoneOffset.systemDefault()).minusHours(1);
		scrollToTimestamp(firstAiringTime.toEpochSecond());
	}

	private void scrollToTimestamp(long timestampInSeconds)
	{
        // Places the timestamp at the right edge of the station column and resets the top to the
        // first station. Example: three hours after base at 12 seconds per pixel with stationWidth
        // 96 gives 900 - 96 = 804.
        final int offset = ( (int)( timestampInSeconds - baseTimestamp ) / pixelPerHour ) - stationWidth;

		Rect viewport = new Rect( offset, 0, currentViewPort.width() + offset, currentViewPort.height() );
		constrainViewport( viewport, 0, 0 );
		currentViewPort = viewport;

		postUpdate();
	}

	/**
	 * Pulls the viewport back inside the content without changing its size: horizontally within 0
	 * to scrollContentWidth, vertically within 0 to scrollContentHeight + timelineHeight. Example:
	 * width 1000 at left 2500 with content width 3000 moves to left 2000; content narrower than
	 * the viewport pins it to 0.
	 */
	private void constrainViewport( Rect rect, float deltaX, float deltaY )
	{
		final int width = rect.width();
		final int height = rect.height();

		if ( rect.right > scrollContentWidth )
			rect.left = Math.max( scrollContentWidth - width, 0 );

		if ( rect.bottom > scrollContentHeight + timelineHeight )
			rect.top = Math.max( scrollContentHeight + timelineHeight - height, 0 );

		if ( rect.left < 0 )
			rect.left = 0;

		if ( rect.top < 0 )
			rect.top = 0;

		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
	}

	/**
	 * Draw loop for the surface: runs while mRun is set, calls computeScroll on each pass and
	 * draws only when invalidated.
	 */
	private static class RenderThread extends Thread
	{
		/**
		 * Volatile because other threads write these flags while this thread reads them.
		 */
		volatile private boolean mRun = false;
		/**
		 * Starts true so the first pass draws a frame.
		 */
		volatile private boolean mInvalidateSurface = true;
		private SurfaceHolder mSurfaceHolder;
		private GridView mGridView;

		public RenderThread( SurfaceHolder surfaceHolder, GridView gridView )
		{
			mSurfaceHolder = surfaceHolder;
			mGridView = gridView;
		}

		public void setRunning( boolean run )
		{
			// sets the running flag
			mRun = run;
		}

		public SurfaceHolder getSurfaceHolder()
		{
			return mSurfaceHolder;
		}

		public void invalidate()
		{
			mInvalidateSurface = true;
		}

		@Override
		public void run()
		{
			Canvas canvas;
			clearCanvas();

			while ( mRun )
			{
				mGridView.computeScroll();
				if ( mInvalidateSurface )
				{
					// Cleared before drawing, so an invalidate arriving during the draw schedules
					// another frame.
					mInvalidateSurface = false;

					canvas = null;
					try
					{
						// lockCanvas can return null when the surface is unavailable; the frame is
						// then skipped.
						canvas = mSurfaceHolder.lockCanvas();
						if ( canvas != null )
						{
							synchronized ( mSurfaceHolder )
							{
								mGridView.updateView( canvas );
							}
						}
					}
					finally
					{
						if ( canvas != null )
						{
							try
							{
								// Posted in finally so the canvas is released even if drawing
								// throws.
								mSurfaceHolder.unlockCanvasAndPost( canvas );
							}
							catch ( IllegalStateException e )
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
			// Drops references so the view and holder are not kept by the finished thread.
			mSurfaceHolder = null;
			mGridView = null;
		}

		/**
		 * Fills the surface white once before the loop starts.
		 */
		private void clearCanvas()
		{
			final Paint p = new Paint();
			p.setColor( Color.WHITE );

			Canvas canvas = null;
			try
			{
				canvas = mSurfaceHolder.lockCanvas();
				if ( canvas != null )
				{
					synchronized ( mSurfaceHolder )
					{
						canvas.drawRect( 0, 0, canvas.getWidth(), canvas.getHeight(), p );
					}
				}
			}
			finally
			{
				if ( canvas != null )
				{
					mSurfaceHolder.unlockCanvasAndPost( canvas );
				}
			}
		}
	}

	// smoothed frame rate estimate
	private void calcFPS()
	{
		// New samples get 5% weight, and samples of 100 fps or more are ignored. Example: at 40
		// fps, a 20 ms frame (50 fps) moves the average to 40.5.
		long time = System.nanoTime();
		double frameTimeInMS = ( time - lastTime ) / 1000000.0;
		double fps = 1000.0 / frameTimeInMS;
		if ( fps < 100.0 )
			this.fps = ( this.fps * 0.95 ) + ( fps * 0.05 );
		lastTime = time;
	}

	/**
	 * Collects stations missing a logo, cancels any earlier queue and requests logos sized to the
	 * cell less 2dp per side; the queue delivers them in batches through setStationsImageChunk.
	 */
	private void loadStationImages(AiringsResultSet airingsResultSet)
	{
		ArrayList<Station> stationsWithoutLogo = new ArrayList<>();
		final int stationCount = airingsResultSet.getData().size();

		for ( int i = 0; i < stationCount; ++i )
		{
			Station station = airingsResultSet.getData().get(i).getStation();
			if(!mStationLogos.containsKey(station.id()))
			{
				stationsWithoutLogo.add(station);
			}
        }

		if(stationsWithoutLogo.size()>0)
		{
			// (int)(2 * density) * 2, e.g. 8 px at density 2, subtracted from each axis.
			final int imagePaddingPX = (int)(2.0f * getContext().getResources().getDisplayMetrics().density) * 2;
			if ( mStationImagesQueue != null )
				mStationImagesQueue.cancel();
			mStationImagesQueue = new StationImageDownloadQueue(getContext(), stationsWithoutLogo, new StationImageDownloadQueue.OnSationImageDownloadQueueListener()
			{
				@Override
				public void onChunkLoaded(Map<Long, Bitmap> logos)
				{
					setStationsImageChunk(logos);
				}
			}, (stationWidth - imagePaddingPX), (stationHeight - imagePaddingPX));

			mStationImagesQueue.fetch();
		}
	}

	/**
	 * Called from the download queue's callback; buffers the batch and requests a frame so the
	 * render thread merges it.
	 */
	private void setStationsImageChunk( final Map<Long, Bitmap> logos )
	{
		synchronized (mLock)
		{
			mImageChunks.putAll( logos );
		}
		postUpdate();
	}
	
	private Map<Long, Bitmap> takeImageChunks()
	{
		synchronized (mLock)
		{
			// Swaps in a fresh map, so the caller owns the returned one while the downloader keeps
			// adding to the new one.
			final Map<Long, Bitmap> result = mImageChunks;
			mImageChunks = new HashMap<>();
			return result;
		}
	}

	private boolean chunksAvailable()
	{
		synchronized (mLock)
		{
			return mImageChunks.size() > 0;
		}
	}
}
