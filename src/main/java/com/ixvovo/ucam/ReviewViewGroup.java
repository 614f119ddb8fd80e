/*
 * Lays out review images side by side as full-width pages and lets the user swipe between them.
 * Each added bitmap is wrapped in an ImageEditViewPreview inside a PreviewContainer and also kept
 * in a parallel bitmap list, so child i and bitmap i stay paired until removal recycles them.
 * Touches go to a gesture detector, and to the current page's preview when it is zoomed in.
 * Otherwise dragging updates the current page, and lifting snaps to the nearest page through a
 * Scroller that computeScroll drives. A PageChangeListener hears each page update.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ixvovo.ucam.tools.ImageEditViewPreview;

import java.util.ArrayList;

public class ReviewViewGroup extends ViewGroup
{
    /**
     * addBitmap reads this only while styling a new page, and modes 3 and 4 also change touch
     * release, so set it before adding pages it should affect.
     */
    int mode;
    int currentPage;
    PageChangeListener pageListener;
    boolean autoAdvance;
    private GestureDetector gestureDetector;
    private Scroller mScroller;
    private boolean touchEnabled;

    private ArrayList bitmaps;

    /**
     * Cached preview of currentPage; hasCurrentPreview refreshes it, and scrollToPage and drag
     * handling call that after changing the page.
     */
    ImageEditViewPreview currentPreview;
    boolean dirty;

    public ReviewViewGroup( Context context )
    {
        super( context );
        mode = 1;
        autoAdvance = true;
        touchEnabled = true;
        bitmaps = new ArrayList();
        currentPreview = null;
        dirty = false;
        init( context );
    }

    public ReviewViewGroup( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mode = 1;
        autoAdvance = true;
        touchEnabled = true;
        bitmaps = new ArrayList();
        currentPreview = null;
        dirty = false;
        init( context );
    }

    public ReviewViewGroup( Context context, AttributeSet attrs, int i )
    {
        super( context, attrs, i );
        mode = 1;
        autoAdvance = true;
        touchEnabled = true;
        bitmaps = new ArrayList();
        currentPreview = null;
        dirty = false;
        init( context );
    }

    private void init( Context context )
    {
        mScroller = new Scroller( context );
        gestureDetector = new GestureDetector( new ReviewGestureListener( this ) );
    }

    /**
     * Zoomed means the current page's preview scale is above 1; calling this also refreshes
     * currentPreview.
     */
    final boolean isZoomedIn()
    {
        boolean flag;

        if ( hasCurrentPreview() && currentPreview.getScale() > 1.0F )
            flag = true;
        else
            flag = false;


        return flag;
    }

    private void snapToNearestPage()
    {
        // Adding half a width before dividing rounds to the nearest page: with width 1000 and
        // scroll 1600, (1600 + 500) / 1000 gives page 2. Needs a nonzero width.
        scrollToPage( ( getScrollX() + getWidth() / 2 ) / getWidth() );
    }

    public void addBitmap( Bitmap bitmap, Context context )
    {
        ImageEditViewPreview preview = new ImageEditViewPreview( context );
        preview.setTouchable( false );
        preview.setFitScale( true, 1.0F );

        // Modes 5 and 6 use an opaque black background (-16777216 is 0xFF000000); mode 5 adds
        // 2-pixel side padding and centering, mode 6 leaves centering at the preview's default,
        // and every other mode is transparent and centered.
        if ( mode == 5 )
        {
            preview.setBackgroundColor( -16777216 );
            preview.setPadding( 2, 0, 2, 0 );
            preview.setKeepCentered( true );
        }
        else if ( mode == 6 )
        {
            preview.setBackgroundColor( -16777216 );
            preview.setPadding( 0, 0, 0, 0 );
        }
        else
        {
            preview.setBackgroundColor( 0 );
            preview.setPadding( 0, 0, 0, 0 );
            preview.setKeepCentered( true );
        }
        preview.setImageBitmap( bitmap );
        // The bitmap goes in at the same index as its new child, so the removal methods can
        // recycle the matching bitmap.
        bitmaps.add( bitmap );
        com.ixvovo.ucam.tools.PreviewContainer container = new com.ixvovo.ucam.tools.PreviewContainer( context );
        container.addView( preview );
        addView( container );
    }

    public void setPageListener( PageChangeListener listener )
    {
        pageListener = listener;
    }

    public void setTouchEnabled( boolean flag )
    {
        touchEnabled = flag;
    }

    public boolean hasCurrentPreview()
    {
        // Reassigns currentPreview on each call, giving null when currentPage is outside the child
        // range.
        currentPreview = getPreview( currentPage );
        return currentPreview != null;
    }

    public void setMode( int i )
    {
        mode = i;
    }

    public ImageEditViewPreview getPreview( int i )
    {
        ImageEditViewPreview imageEditViewPreview;
        if ( i >= 0 && i < getChildCount() )
            imageEditViewPreview = (ImageEditViewPreview) ( (com.ixvovo.ucam.tools.PreviewContainer) getChildAt( i ) ).getChildAt( 0 );
        else
            imageEditViewPreview = null;
        return imageEditViewPreview;
    }

    public void scrollToPage( int i )
    {
        boolean flag = true;
        i = Math.min( i, getChildCount() );
        if ( getFocusedChild() != null && i != currentPage && getFocusedChild() == getPreview( currentPage ) )
            getFocusedChild().clearFocus();
        // Distance is the page offset minus the current scroll, and the duration is twice the
        // pixel distance in ms, e.g. from scroll 400 to page 1 at width 1000 moves 600 px over
        // 1200 ms.
        int dx = i * getWidth() - getScrollX();
        mScroller.startScroll( getScrollX(), 0, dx, 0, Math.abs( dx ) * 2 );
        invalidate();
        if ( pageListener != null )
        {
            PageChangeListener listener = pageListener;
            // The flag is true only when the page actually changes; the listener runs before
            // currentPage is updated, so getCurrentPage still returns the old page inside it.
            if ( currentPage == i )
                flag = false;
            listener.onPageChanged( i, flag );
        }
        currentPage = i;
        hasCurrentPreview();
    }

    public void computeScroll()
    {
        // Each frame moves to the Scroller's position and asks for another frame until the
        // animation ends.
        if ( mScroller.computeScrollOffset() )
        {
            scrollTo( mScroller.getCurrX(), 0 );
            postInvalidate();
        }
    }

    protected void onLayout( boolean flag, int i, int j, int k, int l )
    {
        for ( int i1 = 0; i1 < getChildCount(); i1++ )
        {
            com.ixvovo.ucam.tools.PreviewContainer container = (com.ixvovo.ucam.tools.PreviewContainer) getChildAt( i1 );
            ImageEditViewPreview imageEditViewPreview = (ImageEditViewPreview) container.getChildAt( 0 );
            container.setVisibility( 0 );
            container.measure( k - i, l - j );
            // Child i starts at x = i * width and is one page wide, so scrolling by one width
            // moves one page.
            container.layout( 0 + getWidth() * i1, 0, 0 + getWidth() + getWidth() * i1, getHeight() );
            imageEditViewPreview.layout( i, j, k, l );
        }

    }

    public boolean onTouchEvent( MotionEvent motionevent )
    {
        boolean flag = true;
        if ( !touchEnabled )
        {
            flag = false;
        }
        else
        {
            gestureDetector.onTouchEvent( motionevent );
            // While zoomed, the preview gets the event to pan or zoom and paging is suspended.
            if ( isZoomedIn() )
            {
                currentPreview.onTouchEvent( motionevent );
            }
            else
            {
                int j;
                switch ( motionevent.getAction() )
                {
                    default:
                        break;

                    // ACTION_UP: modes 3 and 4 make the group visible again, then the view snaps
                    // to the nearest page.
                    case 1:
                        if ( mode == 3 || mode == 4 )
                            setVisibility( 0 );
                        snapToNearestPage();
                        break;

                    // ACTION_MOVE: as the finger drags, the page nearest the view's centre becomes
                    // current, and the listener is told whether it changed.
                    case 2:
                        j = Math.min( ( getScrollX() + getWidth() / 2 ) / getWidth(), getChildCount() );
                        if ( pageListener != null )
                        {
                            PageChangeListener listener = pageListener;
                            boolean flag1;
                            if ( currentPage != j )
                                flag1 = true;
                            else
                                flag1 = false;
                            listener.onPageChanged( j, flag1 );
                        }
                        currentPage = j;
                        hasCurrentPreview();
                        break;
                }
            }
        }
        return flag;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public int getPageCount()
    {
        return getChildCount();
    }

    public boolean isTouchEnabled()
    {
        return touchEnabled;
    }

    /**
     * Does nothing without children; otherwise it resets page and scroll to zero, then recycles
     * the bitmaps, starting from the last, only after their views are removed.
     */
    public void removeAllViews()
    {
        int i = getChildCount();
        if ( i != 0 )
        {
            removeViews( 0, i );
            currentPage = 0;
            scrollTo( 0, 0 );
            int j = bitmaps.size();
            if ( j != 0 )
                for ( int k = j - 1; k >= 0; k-- )
                {
                    Bitmap bitmap = (Bitmap) bitmaps.get( k );
                    if ( bitmap != null )
                        bitmap.recycle();
                }

            bitmaps.clear();
        }
    }

    public void removeViewAt( int i )
    {
        super.removeViewAt( i );
        int j = bitmaps.size();
        // Relies on the child and bitmap lists sharing indexes; an out-of-range index leaves the
        // bitmap list untouched.
        if ( j != 0 && i >= 0 && i < j )
        {
            Bitmap bitmap = (Bitmap) bitmaps.get( i );
            if ( bitmap != null )
                bitmap.recycle();
            bitmaps.remove( i );
        }
    }
}
