/*
 * Renders a tile map on a Nokia full-screen canvas and turns key presses into a bit mask. Tiles
 * arrive as 8x8 palette indices through setTileData and setPaletteEntry. On first use, encodeTile
 * packs a tile reference into a short and scales the tile to a 12x12 image cached per palette.
 * drawTile paints cached tiles into a 204x204 buffer that wraps at its edges and is shifted by
 * scrollBy; drawWrapped copies a region of that buffer into the view image made by createView, and
 * drawTileAt draws straight onto the view. Positions given to drawWrapped, drawTileAt and scrollBy
 * are multiplied by 1.5 to match the 12-pixel tiles. paint copies the view to the screen and sets
 * the static drawing flag during the copy, so the other drawing methods spin until it clears.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.net.AppManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Most state is static, so every instance shares one buffer, one view, one tile cache and one
 * scroll position; only the key mask, state, dirty flags and cellPixels belong to an instance.
 */
public class TileCanvas extends FullCanvas
{
	/**
	 * bufferImage is the wrap-around store that drawTile writes into; viewImage is the
	 * screen-sized composite that paint copies to the display.
	 */
	public static Image bufferImage = null, viewImage = null;
    public static Graphics bufferGraphics = null;
    public static Graphics viewGraphics = null;
	/**
	 * Offset of the map origin inside the wrap buffer; scrollBy keeps both values in 0..203.
	 */
	public static int scrollX = 0, scrollY = 0;
	public static DirectGraphics directGraphics = null;

	/**
	 * 204 is 17 tiles of 12 pixels, and every wrap test on both axes uses it.
	 */
	private static final int bufferSize = 204;
	/**
	 * View size in output pixels, set by createView to 1.5 times the requested size.
	 */
	public static int viewWidth = 0, viewHeight = 0;
	
	/**
	 * Where paint places the view on screen; repaintNow resets both to 0.
	 */
	public static int offsetX;
	public static int offsetY;
    
    /**
     * Eight palettes of 32 entries each, chosen in encodeTile by pal << 5; the low byte of an
     * entry is read as blue and the third byte as red.
     */
    public static int[] paletteTable = new int[256];
    /**
     * 256 tiles of 64 palette indices each, cell (x, y) at index x + y * 8, where index 0 marks an
     * empty cell.
     */
    public static byte[][] tileData = new byte[256][64];
    /**
     * setTileData sets the translucent flag only for a tile that has both empty and filled cells,
     * and clears the visible flag only for an all-empty tile.
     */
    public static boolean[] tileTranslucent = new boolean[256];
    public static boolean[] tileVisible = new boolean[256];
    
    /**
     * Scratch ARGB pixels for one scaled tile, 12 per row, refilled on each encodeTile build.
     */
    public static int[] pixelBuffer = new int[12 * 12];
    /**
     * Per-palette image caches indexed by tile number. encodeTile fills them, drawTile and
     * drawTileAt read them, and setTileData clears a tile's entry.
     */
    public static Image[] tileImages0 = new Image[256];
    /**
     * These three stay null here; the build check in encodeTile and the draw check in drawTile
     * only test palettes 0 and 4 to 7.
     */
    public static Image[] tileImages1 = null;
    public static Image[] tileImages2 = null;
    public static Image[] tileImages3 = null;
    public static Image[] tileImages4 = new Image[256];
    public static Image[] tileImages5 = new Image[256];
    public static Image[] tileImages6 = new Image[256];
    public static Image[] tileImages7 = new Image[256];
    
	/**
	 * Per-cell blue, green and red (slots 0, 1, 2) of the tile being scaled; slot 3 is never
	 * written.
	 */
	public int[][] cellPixels = new int[64][4];

	// Source cell for each of the 12 output pixels (8 -> 12 scaling)
	public static final int[] cellIndex = new int[]
	{
		0, 0, 1, 2, 2, 3, 4, 4, 5, 6, 6, 7
    };

	// 16.16 fractional position of each output pixel inside its source cell
    public static final int[] cellWeights = new int[]
    {
        0 - (cellIndex[0] << 16),
		(1 << 16) * 2 / 3 - (cellIndex[1] << 16),
		(1 << 16) * 4 / 3 - (cellIndex[2] << 16),
		(1 << 16) * 6 / 3 - (cellIndex[3] << 16),
		(1 << 16) * 8 / 3 - (cellIndex[4] << 16),
		(1 << 16) * 10 / 3 - (cellIndex[5] << 16),
		(1 << 16) * 12 / 3 - (cellIndex[6] << 16),
		(1 << 16) * 14 / 3 - (cellIndex[7] << 16),
		(1 << 16) * 16 / 3 - (cellIndex[8] << 16),
		(1 << 16) * 18 / 3 - (cellIndex[9] << 16),
		(1 << 16) * 20 / 3 - (cellIndex[10] << 16),
		(1 << 16) * 22 / 3 - (cellIndex[11] << 16)
    };
    
    /**
     * Static scratch for encodeTile's scaling loop; the values only mean something during a single
     * call.
     */
    public static int fracY, pixelIndex, fracX, weightTopLeft, weightTopRight;
    public static int weightBottomRight, weightBottomLeft, outIndex;
    public static int colIndex, nextColIndex, rowIndex, nextRowIndex;
    public static int idxNextColNextRow, idxNextRow, idxBase, idxNextCol;
    public static int red, green, blue;

	/**
	 * When set, encodeTile builds opaque images even for tiles with empty cells. It only affects
	 * images built afterwards, because cached images are kept.
	 */
	public static boolean forceOpaque = false;
	/**
	 * paint holds this true while it copies the view to the screen. drawWrapped, drawTile and
	 * drawTileAt busy-wait on it before they touch shared graphics.
	 */
	public static boolean drawing = false;

	protected static final int NUM_SOFTKEYS = 2;
	public boolean needsRedraw = true;
	public int keyMask = 0;
	/**
	 * Slot 0 holds the left soft-key command and slot 1 the right, as chosen by addCommand.
	 */
	public static Command[] softKeys = new Command[NUM_SOFTKEYS];
	public static boolean softKeysDirty = true;
	public int state = 0;
	public MIDlet midlet = null;
	/**
	 * Time of the last recorded key press, used by keyPressed's one-second repeat check.
	 */
	public static long lastKeyTime = 0;

	public static boolean wasPaused = false;
	public static boolean wasShown = false;
	
	/**
	 * A negative value means no hold is active. keyPressed sets it to 0 to start a hold, and
	 * keyReleased ignores releases while it is in 0..2.
	 */
	public static int holdState = -999;
	/**
	 * The key mask as it stood after the last press; keyPressed checks it for the DOWN (0x8000) or
	 * 8 (0x100) bit.
	 */
	public static int prevKeyMask = 0;
	public static StyledFont font;
	public static int fontHeight = 0;
	public boolean dirty = true;

    /**
     * Sets up the shadowed white bold font, zeroes the palette, clears palette 0's cache and
     * creates the black 204x204 wrap buffer. The view is not created here, so createView must run
     * before drawWrapped, drawTileAt or paint can show anything.
     */
    public TileCanvas( int modelId, int jar )
    {
		font = new StyledFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 12 );
		fontHeight = font.getHeight();
		font.setTextColor( 0x00FFFFFF );
		font.setShadowColor( 0x00000000 );
		font.setShadowOffset( 1, 1 );

		for ( int i = 0; i < 256; i++ )
		{
			paletteTable[i] = 0;
			tileImages0[i] = null;
		}

		// The buffer is a square of bufferSize on both axes, which matches getBufferWidth and
		// getBufferHeight.
		bufferImage = Image.createImage( bufferSize, bufferSize );
		bufferGraphics = bufferImage.getGraphics();

		bufferGraphics.setColor( 0 );
		bufferGraphics.fillRect( 0, 0, bufferSize, bufferSize );
    }
 
	/**
	 * Copies a rectangle of the wrap buffer into the view, and takes the buffer-side position
	 * relative to the current scroll. Every argument is scaled by 1.5 first, e.g. 8 becomes 12 and
	 * 7 becomes 10, since x >> 1 rounds down.
	 */
	public final void drawWrapped( int bufX, int bufY, int bufWidth, int bufHeight, int dstX, int dstY )
	{
 		while ( drawing ) ;
		
		// Scale all coordinates by 1.5
		bufX += bufX >> 1;
		bufY += bufY >> 1;
		bufWidth += bufWidth >> 1;
		bufHeight += bufHeight >> 1;
		dstX += dstX >> 1;
		dstY += dstY >> 1;

		// Shift by the scroll offset, then wrap once by bufferSize. This holds only if the sum
		// lies within one buffer length of 0..203.
		int mappedX = scrollX + bufX;
		int mappedY = scrollY + bufY;
		mappedX = mappedX >= bufferSize ? mappedX - bufferSize : ( mappedX < 0 ? mappedX + bufferSize : mappedX );
		mappedY = mappedY >= bufferSize ? mappedY - bufferSize : ( mappedY < 0 ? mappedY + bufferSize : mappedY );

		// Clipping to the target rectangle limits each whole-buffer draw below to the requested
		// area.
		viewGraphics.setClip( dstX, dstY, bufWidth, bufHeight );

		// The buffer is drawn up to four times: once, then shifted one buffer width right, one
		// height down, or both, for the parts of the rectangle that run past the buffer's right or
		// bottom edge. E.g. mappedX 190 with width 30 needs the second copy for the last 16
		// columns.
		viewGraphics.drawImage( bufferImage, dstX - mappedX, dstY - mappedY, 0 );
		if ( mappedX + bufWidth > bufferSize )
			viewGraphics.drawImage( bufferImage, dstX + ( bufferSize - mappedX ), dstY - mappedY, 0 );
		if ( mappedY + bufHeight > bufferSize )
			viewGraphics.drawImage( bufferImage, dstX - mappedX, dstY + ( bufferSize - mappedY ), 0 );
		if ( mappedX + bufWidth > bufferSize &&
			mappedY + bufHeight > bufferSize )
			viewGraphics.drawImage( bufferImage, dstX + ( bufferSize - mappedX ), dstY + ( bufferSize - mappedY ), 0 );

		// The clip is opened to the full canvas so the soft-key bar can be drawn at the bottom of
		// the view.
		viewGraphics.setClip( 0, 0, getWidth(), getHeight() );

		drawSoftKeys( viewGraphics );
		// The clip is left at 180x180, 15 tiles of 12 pixels, so later drawing into the view stays
		// inside the map area.
		viewGraphics.setClip( 0, 0, 15 * 12, 15 * 12 );
	}

	public static int subX = 0, subY = 0;

	public static final void resetScroll()
	{
		scrollX = scrollY = 0;
	}

	/**
	 * Moves the scroll by 1.5 pixels per unit, keeping the remainder in subX and subY in units of
	 * 1/120 of a pixel. For x = 1: 180 / 120 gives 1 with subX 60; a second x = 1 gives 240 / 120
	 * = 2 with subX 0, so 3 pixels over two calls.
	 */
	public static final void scrollBy( int x, int y )
	{
		x = ( x * ( 15 * 12 ) ) + subX;
		y = ( y * ( 15 * 12 ) ) + subY;
		int scrollDX = x / ( 8 * 15 );
		int scrollDY = y / ( 8 * 15 );
		subX = x - ( scrollDX * ( 8 * 15 ) );
		subY = y - ( scrollDY * ( 8 * 15 ) );

		// Scroll moves against the input direction, and is then wrapped once into 0..203.
		scrollX -= scrollDX;
		scrollY -= scrollDY;

		scrollX = scrollX >= bufferSize ? scrollX - bufferSize : ( scrollX < 0 ? scrollX + bufferSize : scrollX );
		scrollY = scrollY >= bufferSize ? scrollY - bufferSize : ( scrollY < 0 ? scrollY + bufferSize : scrollY );
	}

    /**
     * Returns the packed tile reference laid out in the bit comment. When the cache for palette 0
     * or 4 to 7 has no image for this index, it also builds one. The cache is keyed only by
     * palette and index, so the alpha flag and forceOpaque in force at the first build decide
     * transparency for all later uses.
     */
    public final short encodeTile( int pal, boolean alpha, int rotation, boolean flipH, boolean flipV, int index )
    {		
		// Bits: 15-13 palette, 12 alpha, 11-10 rotation, 9 flipH, 8 flipV, 7-0 tile index
		short encodedVal = ( short )
			( ( ( pal & 7 ) << 13 ) | 
			( alpha ? 1 << 12 : 0 ) | 
			( ( rotation & 3 ) << 10 ) | 
			( flipH ? 1 << 9 : 0 ) |
			( flipV ? 1 << 8 : 0 ) |
			( index & 0xFF ) );

		// 32 palette entries per palette, so pal 2 with cell index 5 reads entry 69.
		int paletteOffset = pal << 5;
		int rgbIndex = 0, rgb;

		boolean transparent = false;

    	// Building happens only for an empty cache entry. A palette change after a build does not
    	// take effect until setTileData clears the entry.
    	if ( ( pal == 0 && tileImages0[index] == null ) ||
			( pal == 4 && tileImages4[index] == null ) ||
			( pal == 5 && tileImages5[index] == null ) ||
			( pal == 6 && tileImages6[index] == null ) ||
			( pal == 7 && tileImages7[index] == null ) )
    	{
    		for ( int x = 0; x < 8; x++ ) 
    		{
    			for ( int y = 0; y < 8; y++ )
    			{
    				// Cell (x, y) is stored at x + y * 8, the same layout as tileData.
    				int shift = x + ( y << 3 );
    				rgbIndex = shift;

    				int idx = tileData[index][shift];

    				// Index 0 reads palette entry 0, which the constructor clears to 0, so empty
    				// cells normally become black here and transparent later.
    				rgb = idx != 0 ? paletteOffset + idx : 0;
    				rgb = paletteTable[rgb & 255];
    				// Keep non-empty pixels that map to black from becoming transparent
    				if ( rgb == 0 && idx != 0 )
    					rgb += 0x8;
    				else if ( idx == 0 )
    					transparent = true;

    				// Blue, green and red are split into slots 0, 1 and 2 so each channel can be
    				// blended on its own.
    				cellPixels[rgbIndex][0] = rgb & 255;
    				cellPixels[rgbIndex][1] = ( rgb >> 8 ) & 255;
    				cellPixels[rgbIndex][2] = ( rgb >> 16 ) & 255;
    			}
    		}

    		// Bilinear scale of the 8x8 cell grid to 12x12 pixels
    		pixelIndex = 0;
    		for ( int y = 0; y < 12; y++ )
    		{
    			fracY = cellWeights[y];

    			for ( int x = 0; x < 12; x++ )
    			{
    				fracX = cellWeights[x];

    				// Bilinear weights in 16.16. Each fraction is cut to 10 bits, the two are
    				// multiplied, and the product is shifted right by 4, giving about 65536 in
    				// total. For x = 1, y = 0 (fracX 43690, fracY 0) the weights are 0, 0, 21824
    				// and 43648: one third of the base cell and two thirds of the next column.
    				weightTopLeft = ( ( ( fracX >> 6 ) * ( fracY >> 6 ) ) >> 4 );
    				weightTopRight = ( ( ( ( 65536 - fracX ) >> 6 ) * ( fracY >> 6 ) ) >> 4 );
    				weightBottomRight = ( ( ( ( 65536 - fracX ) >> 6 ) * ( ( 65536 - fracY ) >> 6 ) ) >> 4 );
    				weightBottomLeft = ( ( ( fracX >> 6 ) * ( ( 65536 - fracY ) >> 6 ) ) >> 4 );

    				outIndex = x + pixelIndex;

    				colIndex = cellIndex[x];
    				// The neighbour index is clamped at 7 so the last output pixel (cell 7) does
    				// not read past the 8x8 grid.
    				nextColIndex = ( colIndex + 1 ) > 7 ? 7 : ( colIndex + 1 );
    				rowIndex = cellIndex[y];
    				nextRowIndex = ( rowIndex + 1 ) > 7 ? 7 : ( rowIndex + 1 );

    				idxNextColNextRow = nextColIndex + ( nextRowIndex << 3 );
    				idxNextRow = colIndex + ( nextRowIndex << 3 );
    				idxBase = colIndex + ( rowIndex << 3 );
    				idxNextCol = nextColIndex + ( rowIndex << 3 );

    				// Each channel sums the four neighbour values times their weights and shifts
    				// right by 16. Because the weights can total slightly under 65536, a full 255
    				// can come out as 254.
    				blue = ( ( ( cellPixels[idxNextColNextRow][0] * weightTopLeft ) +
    							( ( cellPixels[idxNextRow][0] * weightTopRight ) ) + 
    							( ( cellPixels[idxBase][0] * weightBottomRight ) ) + 
    							( ( cellPixels[idxNextCol][0] * weightBottomLeft ) ) ) >> 16 ) & 255;

    				green = ( ( ( cellPixels[idxNextColNextRow][1] * weightTopLeft ) +
    							( ( cellPixels[idxNextRow][1] * weightTopRight ) ) + 
    							( ( cellPixels[idxBase][1] * weightBottomRight ) ) + 
    							( ( cellPixels[idxNextCol][1] * weightBottomLeft ) ) ) >> 16 ) & 255;

    				red = ( ( ( cellPixels[idxNextColNextRow][2] * weightTopLeft ) +
    							( ( cellPixels[idxNextRow][2] * weightTopRight ) ) + 
    							( ( cellPixels[idxBase][2] * weightBottomRight ) ) + 
    							( ( cellPixels[idxNextCol][2] * weightBottomLeft ) ) ) >> 16 ) & 255;

    				// Component [0] is the low byte (blue) and [2] the high byte (red) both when
    				// read and when written, so the palette colour keeps its byte order.
    				pixelBuffer[outIndex] = ( ( red ) << 16 ) | ( ( green ) << 8 ) | ( ( blue ) << 0 );
	    			// Any nonzero result gets full alpha and a zero result stays 0. That is why a
	    			// filled cell that maps to black is nudged to 8 above: otherwise it would
	    			// count as empty.
	    			if ( pixelBuffer[outIndex] != 0 )
	    				pixelBuffer[outIndex] |= 0xFF << 24;
    			}

    			pixelIndex += 12;
    		}
			// With forceOpaque set or alpha clear, the image is built with processAlpha false and
			// every pixel is opaque, empty ones included.
			if ( forceOpaque || !alpha ) 
				transparent = false;
    		// If processAlpha is false, the alpha bytes are ignored and all 144 pixels are opaque.
    		Image image = Image.createRGBImage( pixelBuffer, 12, 12, transparent );

    		// The palette number picks which cache receives the new image.
    		switch ( pal )
    		{
    			case 0:
    				tileImages0[index] = image;
    				break;
    			case 1:
    				tileImages1[index] = image;
    				break;
    			case 2:
    				tileImages2[index] = image;
    				break;
    			case 3:
    				tileImages3[index] = image;
    				break;
    			case 4:
    				tileImages4[index] = image;
    				break;
    			case 5:
    				tileImages5[index] = image;
    				break;
    			case 6:
    				tileImages6[index] = image;
    				break;
    			case 7:
    				tileImages7[index] = image;
    				break;
    		}
    	}

    	// The code is returned whether or not an image was built, so callers can encode tiles that
    	// are already cached.
    	return encodedVal;
    }

	/**
	 * Replaces any previous view with a black image 1.5 times the given size, e.g. 120x120 becomes
	 * 180x180.
	 */
	public static final void createView( int width, int height )
	{
		releaseView();

		viewWidth = width + ( width >> 1 );
		viewHeight = height + ( height >> 1 );

		viewImage = Image.createImage( viewWidth, viewHeight );
		viewGraphics = viewImage.getGraphics();

		viewGraphics.setColor( 0 );
		viewGraphics.fillRect( 0, 0, viewWidth, viewHeight );
	}

	/**
	 * Drops the view references before a collection. Until createView runs again, drawWrapped and
	 * drawTileAt have no view to draw on.
	 */
	public static final void releaseView()
	{
		viewImage = null;
		viewGraphics = null;
		System.gc();
	}

    /**
     * Draws a cached tile into the wrap buffer at tile position (mapX, mapY) times 12 plus the
     * scroll offset. The image must have been built by encodeTile with the same palette and index,
     * or nothing is drawn.
     */
    public static final void drawTile( short encoded, short mapX, short mapY )
    {
 		while ( drawing ) ;

		// The shared directGraphics is re-pointed at the buffer on each call. paint only fetches
		// its own when the field is null, so the field may point at whichever surface was used
		// last.
		directGraphics = DirectUtils.getDirectGraphics( bufferGraphics );
		int pal = ( encoded >> 13 ) & 7;
		int tile = ( encoded & 255 );
		int rot = ( encoded >> 10 ) & 3;
		int flipH = ( encoded >> 9 ) & 1;
		int flipV = ( encoded >> 8 ) & 1;
		int flipByte = 0;

		// Each flip combination and quarter-turn count maps to one DirectGraphics transform. With
		// both flips set, the result is a plain rotation two quarter turns past rot. drawTileAt
		// repeats the same table, so a change here must be made in both places.
		if ( flipH == 0 && flipV == 0 )
		{
			switch ( rot )
			{
				case 0:
					flipByte = 0;
					break;
				case 1:
					flipByte = DirectGraphics.ROTATE_90;
					break;
				case 2:
					flipByte = DirectGraphics.ROTATE_180;
					break;
				case 3:
					flipByte = DirectGraphics.ROTATE_270;
					break;
			}
		}
		else if ( flipH != 0 && flipV == 0 )
		{
			switch ( rot )
			{
				case 0:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
					break;
				case 1:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
					break;
				case 2:
					flipByte = DirectGraphics.FLIP_HORIZONTAL;
					break;
				case 3:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
					break;
			}
		}
		else if ( flipH == 0 && flipV != 0 )
		{
			switch ( rot )
			{
				case 0:
					flipByte = DirectGraphics.FLIP_HORIZONTAL;
					break;
				case 1:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
					break;
				case 2:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
					break;
				case 3:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
					break;
			}
		}
		else
		{
			switch ( rot )
			{
				case 0:
					flipByte = DirectGraphics.ROTATE_180;
					break;
				case 1:
					flipByte = DirectGraphics.ROTATE_270;
					break;
				case 2:
					flipByte = 0;
					break;
				case 3:
					flipByte = DirectGraphics.ROTATE_90;
					break;
			}
		}

		// Only palettes 0 and 4 to 7 pass this cache check.
		if ( ( pal == 0 && tileImages0[tile] != null ) ||
			( pal == 4 && tileImages4[tile] != null ) ||
			( pal == 5 && tileImages5[tile] != null ) ||
			( pal == 6 && tileImages6[tile] != null ) ||
			( pal == 7 && tileImages7[tile] != null ) )
		{
			// Twelve pixels per tile plus scroll, wrapped once. E.g. mapX 16 with scrollX 10 gives
			// 202.
			int drawX = ( mapX * 12 ) + scrollX;
			int drawY = ( mapY * 12 ) + scrollY;

			// The wrap is a single step, so mapX * 12 + scrollX must stay within one buffer length
			// of 0..203.
			drawX = drawX >= bufferSize ? drawX - bufferSize : ( drawX < 0 ? drawX + bufferSize : drawX );
			drawY = drawY >= bufferSize ? drawY - bufferSize : ( drawY < 0 ? drawY + bufferSize : drawY );

			// Tiles crossing the buffer edge are also drawn wrapped around
			if ( drawX + 12 <= bufferSize && drawY + 12 <= bufferSize )
			{

				switch ( pal )
				{
					case 0:
						directGraphics.drawImage( tileImages0[tile], drawX, drawY, 0, flipByte );
						break;
					case 1:
						directGraphics.drawImage( tileImages1[tile], drawX, drawY, 0, flipByte );
						break;
					case 2:
						directGraphics.drawImage( tileImages2[tile], drawX, drawY, 0, flipByte );
						break;
					case 3:
						directGraphics.drawImage( tileImages3[tile], drawX, drawY, 0, flipByte );
						break;
					case 4:
						directGraphics.drawImage( tileImages4[tile], drawX, drawY, 0, flipByte );
						break;
					case 5:
						directGraphics.drawImage( tileImages5[tile], drawX, drawY, 0, flipByte );
						break;
					case 6:
						directGraphics.drawImage( tileImages6[tile], drawX, drawY, 0, flipByte );
						break;
					case 7:
						directGraphics.drawImage( tileImages7[tile], drawX, drawY, 0, flipByte );
						break;
				}
			}
			else if ( drawX + 12 > bufferSize && drawY + 12 > bufferSize )
			{
				// The tile runs past both edges, so it is drawn four times: in place, one buffer
				// to the left, one up, and diagonally, filling all four corners.
				switch ( pal )
				{
					case 0:
						directGraphics.drawImage( tileImages0[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages0[tile], drawX - bufferSize, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages0[tile], drawX, drawY - bufferSize, 0, flipByte );
						directGraphics.drawImage( tileImages0[tile], drawX - bufferSize, drawY - bufferSize, 0, flipByte );
						break;
					case 1:
						directGraphics.drawImage( tileImages1[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages1[tile], drawX - bufferSize, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages1[tile], drawX, drawY - bufferSize, 0, flipByte );
						directGraphics.drawImage( tileImages1[tile], drawX - bufferSize, drawY - bufferSize, 0, flipByte );
						break;
					case 2:
						directGraphics.drawImage( tileImages2[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages2[tile], drawX - bufferSize, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages2[tile], drawX, drawY - bufferSize, 0, flipByte );
						directGraphics.drawImage( tileImages2[tile], drawX - bufferSize, drawY - bufferSize, 0, flipByte );
						break;
					case 3:
						directGraphics.drawImage( tileImages3[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages3[tile], drawX - bufferSize, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages3[tile], drawX, drawY - bufferSize, 0, flipByte );
						directGraphics.drawImage( tileImages3[tile], drawX - bufferSize, drawY - bufferSize, 0, flipByte );
						break;
					case 4:
						directGraphics.drawImage( tileImages4[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages4[tile], drawX - bufferSize, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages4[tile], drawX, drawY - bufferSize, 0, flipByte );
						directGraphics.drawImage( tileImages4[tile], drawX - bufferSize, drawY - bufferSize, 0, flipByte );
						break;
					case 5:
						directGraphics.drawImage( tileImages5[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages5[tile], drawX - bufferSize, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages5[tile], drawX, drawY - bufferSize, 0, flipByte );
						directGraphics.drawImage( tileImages5[tile], drawX - bufferSize, drawY - bufferSize, 0, flipByte );
						break;
					case 6:
						directGraphics.drawImage( tileImages6[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages6[tile], drawX - bufferSize, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages6[tile], drawX, drawY - bufferSize, 0, flipByte );
						directGraphics.drawImage( tileImages6[tile], drawX - bufferSize, drawY - bufferSize, 0, flipByte );
						break;
					case 7:
						directGraphics.drawImage( tileImages7[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages7[tile], drawX - bufferSize, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages7[tile], drawX, drawY - bufferSize, 0, flipByte );
						directGraphics.drawImage( tileImages7[tile], drawX - bufferSize, drawY - bufferSize, 0, flipByte );
						break;
				}
			}
			else if ( drawX + 12 > bufferSize )
			{
				// Past the right edge only: the copy at drawX - 204 puts the overflow on the left,
				// e.g. drawX 198 draws its last 6 columns at 0..5.
				switch ( pal )
				{
					case 0:
						directGraphics.drawImage( tileImages0[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages0[tile], drawX - bufferSize, drawY, 0, flipByte );
						break;
					case 1:
						directGraphics.drawImage( tileImages1[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages1[tile], drawX - bufferSize, drawY, 0, flipByte );
						break;
					case 2:
						directGraphics.drawImage( tileImages2[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages2[tile], drawX - bufferSize, drawY, 0, flipByte );
						break;
					case 3:
						directGraphics.drawImage( tileImages3[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages3[tile], drawX - bufferSize, drawY, 0, flipByte );
						break;
					case 4:
						directGraphics.drawImage( tileImages4[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages4[tile], drawX - bufferSize, drawY, 0, flipByte );
						break;
					case 5:
						directGraphics.drawImage( tileImages5[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages5[tile], drawX - bufferSize, drawY, 0, flipByte );
						break;
					case 6:
						directGraphics.drawImage( tileImages6[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages6[tile], drawX - bufferSize, drawY, 0, flipByte );
						break;
					case 7:
						directGraphics.drawImage( tileImages7[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages7[tile], drawX - bufferSize, drawY, 0, flipByte );
						break;
				}
			}
			else
			{
				// Past the bottom edge only: the copy at drawY - 204 puts the overflow at the top
				// of the buffer.
				switch ( pal )
				{
					case 0:
						directGraphics.drawImage( tileImages0[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages0[tile], drawX, drawY - bufferSize, 0, flipByte );
						break;
					case 1:
						directGraphics.drawImage( tileImages1[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages1[tile], drawX, drawY - bufferSize, 0, flipByte );
						break;
					case 2:
						directGraphics.drawImage( tileImages2[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages2[tile], drawX, drawY - bufferSize, 0, flipByte );
						break;
					case 3:
						directGraphics.drawImage( tileImages3[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages3[tile], drawX, drawY - bufferSize, 0, flipByte );
						break;
					case 4:
						directGraphics.drawImage( tileImages4[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages4[tile], drawX, drawY - bufferSize, 0, flipByte );
						break;
					case 5:
						directGraphics.drawImage( tileImages5[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages5[tile], drawX, drawY - bufferSize, 0, flipByte );
						break;
					case 6:
						directGraphics.drawImage( tileImages6[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages6[tile], drawX, drawY - bufferSize, 0, flipByte );
						break;
					case 7:
						directGraphics.drawImage( tileImages7[tile], drawX, drawY, 0, flipByte );
						directGraphics.drawImage( tileImages7[tile], drawX, drawY - bufferSize, 0, flipByte );
						break;
				}
			}
		}
    }

	/**
	 * Forces a synchronous repaint with the view at the top-left corner and clears dirty
	 * afterwards; the x and y arguments are not used.
	 */
	public final void repaintNow( int x, int y )
	{
		offsetX = 0;
		offsetY = 0;

		dirty = true;
		repaint();
		serviceRepaints();
		dirty = false;
	}

	/**
	 * Draws one tile straight onto the view at a position in 8-pixel units, scaled by 1.5. Unlike
	 * drawTile, there is no scroll, no wrap and no cache check.
	 */
	public static final void drawTileAt( short encoded, short mapX, short mapY )
	{
 		while ( drawing ) ;

		directGraphics = DirectUtils.getDirectGraphics( viewGraphics );
		int pal = ( encoded >> 13 ) & 7;
		int tile = ( encoded & 255 );
		int rot = ( encoded >> 10 ) & 3;
		int flipH = ( encoded >> 9 ) & 1;
		int flipV = ( encoded >> 8 ) & 1;
		int flipByte = 0;

		// Tiles whose data is all empty are skipped before any transform work.
		if ( !tileVisible[tile] )
			return;

		if ( flipH == 0 && flipV == 0 )
		{
			switch ( rot )
			{
				case 0:
					flipByte = 0;
					break;
				case 1:
					flipByte = DirectGraphics.ROTATE_90;
					break;
				case 2:
					flipByte = DirectGraphics.ROTATE_180;
					break;
				case 3:
					flipByte = DirectGraphics.ROTATE_270;
					break;
			}
		}
		else if ( flipH != 0 && flipV == 0 )
		{
			switch ( rot )
			{
				case 0:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
					break;
				case 1:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
					break;
				case 2:
					flipByte = DirectGraphics.FLIP_HORIZONTAL;
					break;
				case 3:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
					break;
			}
		}
		else if ( flipH == 0 && flipV != 0 )
		{
			switch ( rot )
			{
				case 0:
					flipByte = DirectGraphics.FLIP_HORIZONTAL;
					break;
				case 1:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
					break;
				case 2:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
					break;
				case 3:
					flipByte = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
					break;
			}
		}
		else
		{
			switch ( rot )
			{
				case 0:
					flipByte = DirectGraphics.ROTATE_180;
					break;
				case 1:
					flipByte = DirectGraphics.ROTATE_270;
					break;
				case 2:
					flipByte = 0;
					break;
				case 3:
					flipByte = DirectGraphics.ROTATE_90;
					break;
			}
		}

		// E.g. mapX 16 becomes 24, and mapX 7 becomes 10.
		mapX += mapX >> 1;
		mapY += mapY >> 1;

		// A tile is drawn only if its scaled position lies strictly between -12 and 180 on both
		// axes, the same 15-tile area that drawWrapped clips to.
		int minX = -12, maxX = 12 * 15, minY = -12, maxY = 12 * 15;

		if ( mapX >= maxX || mapY >= maxY || mapX <= minX || mapY <= minY )
			return;

		// Any exception thrown while drawing is caught and dropped, so the tile is simply not
		// drawn.
		try
		{
			switch ( pal )
			{
				case 0:
					directGraphics.drawImage( tileImages0[tile], mapX, mapY, Graphics.TOP | Graphics.LEFT, flipByte );
					break;
				case 1:
					directGraphics.drawImage( tileImages1[tile], mapX, mapY, Graphics.TOP | Graphics.LEFT, flipByte );
					break;
				case 2:
					directGraphics.drawImage( tileImages2[tile], mapX, mapY, Graphics.TOP | Graphics.LEFT, flipByte );
					break;
				case 3:
					directGraphics.drawImage( tileImages3[tile], mapX, mapY, Graphics.TOP | Graphics.LEFT, flipByte );
					break;
				case 4:
					directGraphics.drawImage( tileImages4[tile], mapX, mapY, Graphics.TOP | Graphics.LEFT, flipByte );
					break;
				case 5:
					directGraphics.drawImage( tileImages5[tile], mapX, mapY, Graphics.TOP | Graphics.LEFT, flipByte );
					break;
				case 6:
					directGraphics.drawImage( tileImages6[tile], mapX, mapY, Graphics.TOP | Graphics.LEFT, flipByte );
					break;
				case 7:
					directGraphics.drawImage( tileImages7[tile], mapX, mapY, Graphics.TOP | Graphics.LEFT, flipByte );
					break;
			}
		}
		catch ( Exception ignore ) {}
	}

	public static final int getBufferWidth()
	{
		return bufferSize;
	}

	public static final int getBufferHeight()
	{
		return bufferSize;
	}

	/**
	 * Changes only the table. Images already cached keep their old colours until setTileData
	 * clears them.
	 */
	public static final void setPaletteEntry( int which, int color )
	{
		paletteTable[which] = color;
	}

	/**
	 * Writes the shared static flag, so it affects images that any instance builds later.
	 */
	public void setForceOpaque( boolean forceOpaque )
	{
		TileCanvas.forceOpaque = forceOpaque;
	}

	/**
	 * Copies the first 64 indices of data into the tile slot; data shorter than 64 makes arraycopy
	 * throw before anything else changes.
	 */
	public final void setTileData( int which, byte[] data )
	{
		System.arraycopy( data, 0, tileData[which], 0, 64 );
		// Counting empty cells sorts the tile into one of three cases: fully filled (opaque and
		// visible), fully empty (hidden, which drawTileAt skips), or mixed (translucent and
		// visible).
		int zeros = 0;
		for ( int i = 0; i < 64; i++ )
			if ( data[i] == 0 )
				zeros++;
		if ( zeros == 0 )
		{
			tileTranslucent[which] = false;
			tileVisible[which] = true;
		}
		else if ( zeros == 64 )
		{
			tileTranslucent[which] = false;
			tileVisible[which] = false;
		}
		else
		{
			tileTranslucent[which] = true;
			tileVisible[which] = true;
		}

		// Clearing the cached images makes the next encodeTile rebuild them from the new data.
		tileImages0[which] = null;
		tileImages4[which] = null;
		tileImages5[which] = null;
		tileImages6[which] = null;
		tileImages7[which] = null;
	}
	
	/**
	 * Copies the view to the screen at (offsetX, offsetY) and blacks out any uncovered margin. It
	 * returns at once when not dirty, so only repaintNow or keyPressed mark a frame to be painted.
	 */
	public void paint( Graphics g )
	{
		// Only fills the shared directGraphics when it is null; drawTile and drawTileAt replace it
		// with their own targets.
		if ( directGraphics == null ) 
			directGraphics = DirectUtils.getDirectGraphics( g );

		if ( !dirty )
			return;

		// The overlay hook draws into the wrap buffer, so its output reaches the screen only via a
		// later drawWrapped copy.
		drawOverlay( bufferGraphics );

		if ( viewImage != null )
		{
			// drawing is true only around this copy, which makes other drawing methods wait while
			// the view is read.
			drawing = true;
			g.drawImage( viewImage, offsetX, offsetY, 0 );
			drawing = false;
			g.setColor( 0 );

			g.setClip( 0, 0, getWidth(), getHeight() );

			// Margin bars are filled only on an axis where the view is smaller than the canvas, on
			// both sides of it.
			if ( viewImage.getWidth() < getWidth() )
			{
				g.fillRect( 0, 0, offsetX, getHeight() );
				g.fillRect( offsetX + viewImage.getWidth(), 0, getWidth() - offsetX - viewImage.getWidth(), getHeight() );
			}

			if ( viewImage.getHeight() < getHeight() )
			{
				g.fillRect( offsetX, 0, viewImage.getWidth(), offsetY );
				g.fillRect( offsetX, offsetY + viewImage.getHeight(), viewImage.getWidth(), getHeight() - offsetY - viewImage.getHeight() );
			}

			drawSoftKeys( g );
		}

		// For states above 8, dirty stays set, so those states repaint fully on every paint call.
		if ( state <= 8 && state != 54 )
			dirty = false;
    }

	/**
	 * Hook that paint calls with the buffer's Graphics before copying the view; it does nothing
	 * here.
	 */
	public void drawOverlay( Graphics bufferGraphics )
	{
		// by default, do nothing
	}

	/**
	 * Sets one bit per held key: 0 to 9 on bits 0 to 9, * on bit 10, # on bit 11, and UP, LEFT,
	 * RIGHT, DOWN, FIRE on bits 12 to 16. The first branch starts a hold: in states 11 to 39, a
	 * new press within 1000 ms of the last one, while DOWN or 8 was held, sets holdState to 0 and
	 * returns without recording the key or its time.
	 */
	public void keyPressed( int key )
	{
		// A repeated press within a second while DOWN or 8 was held enters the hold state
		if ( state > 10 && state < 40 && holdState < 0 && System.currentTimeMillis() - lastKeyTime < 1000 && ( ( prevKeyMask & 0x8100 ) != 0 ) )
		{
			holdState = 0;
			prevKeyMask = keyMask;
			return;
		}
		
		// Every recorded press also marks the canvas dirty so the next paint redraws.
		lastKeyTime = System.currentTimeMillis();
		dirty = true;

		int keyBit = 0;
        int actionBit = 0;
        // Soft keys call commandAction with the command in their slot, or do nothing if the slot
        // is empty; they set no bits in this switch.
        switch ( key )
		{

			case KEY_SOFTKEY2:
				softKeysDirty = true;
				if ( softKeys[1] != null )
				{
					commandAction( softKeys[1], null );
				}
				break;
			case KEY_SOFTKEY1:
				softKeysDirty = true;
				if ( softKeys[0] != null )
				{
					commandAction( softKeys[0], null );
				}
				break;
			case KEY_STAR:
				keyBit = 0x00000400;
				break;
			case KEY_POUND:
				keyBit = 0x00000800;
				break;
			case KEY_NUM0:
				keyBit = 0x00000001;
				break;
			case KEY_NUM1:
				keyBit = 0x00000002;
				break;
			case KEY_NUM2:
				keyBit = 0x00000004;
				break;
			case KEY_NUM3:
				keyBit = 0x00000008;
				break;
			case KEY_NUM4:
				keyBit = 0x00000010;
				break;
			case KEY_NUM5:
				keyBit = 0x00000020;
				break;
			case KEY_NUM6:
				keyBit = 0x00000040;
				break;
			case KEY_NUM7:
				keyBit = 0x00000080;
				break;
			case KEY_NUM8:
				keyBit = 0x00000100;
				break;
			case KEY_NUM9:
				keyBit = 0x00000200;
				break;
		}
		
		// Game actions are checked separately from key codes, so a number key that the device maps
		// to a direction sets both its number bit and the direction bit.
		switch ( getGameAction( key ) )
		{
			case UP:
				actionBit = 0x00001000;
				break;
			case LEFT:
				actionBit = 0x00002000;
				break;
			case RIGHT:
				actionBit = 0x00004000;
				break;
			case DOWN:
				actionBit = 0x00008000;
				break;
			case FIRE:
				actionBit = 0x00010000;
                break;
		}
		// Bits are only ever added here; keyReleased clears them.
		keyMask |= keyBit;
        keyMask |= actionBit;
		prevKeyMask = keyMask;
	}

	/**
	 * Clears the bit or bits that the matching press set.
	 */
	public void keyReleased( int key )
	{
		// While holdState is 0 to 2, releases are ignored and held bits stay set until holdState
		// leaves that range.
		if ( holdState >= 0 && holdState <= 2 )
			return;

		switch ( key )
		{

			case KEY_POUND:
				keyMask &= ~0x00000800;
				break;
			case KEY_STAR:
				keyMask &= ~0x00000400;
				break;
			case KEY_NUM0:
				keyMask &= ~0x00000001;
				break;
			case KEY_NUM1:
				keyMask &= ~0x00000002;
				break;
			case KEY_NUM2:
				keyMask &= ~0x00000004;
				break;
			case KEY_NUM3:
				keyMask &= ~0x00000008;
				break;
			case KEY_NUM4:
				keyMask &= ~0x00000010;
				break;
			case KEY_NUM5:
				keyMask &= ~0x00000020;
				break;
			case KEY_NUM6:
				keyMask &= ~0x00000040;
				break;
			case KEY_NUM7:
				keyMask &= ~0x00000080;
				break;
			case KEY_NUM8:
				keyMask &= ~0x00000100;
				break;
			case KEY_NUM9:
				keyMask &= ~0x00000200;
				break;
		}
		
		switch ( getGameAction( key ) )
		{
			case UP:
                keyMask &= ~0x00001000;
                break;
			case LEFT:
                keyMask &= ~0x00002000;
				break;
			case RIGHT:
                keyMask &= ~0x00004000;
				break;
			case DOWN:
                keyMask &= ~0x00008000;
				break;
			case FIRE:
                keyMask &= ~0x00010000;
                break;
		}
	}
	//</editor-fold>
	
    //<editor-fold defaultstate="collapsed" desc="Soft Key Handling">
    public void setCommandListener( CommandListener c )
    {
    }

    /**
     * Does nothing here; keyPressed passes soft-key commands to it with a null Displayable.
     */
    public void commandAction( Command c, Displayable d )
    {
    }

    /**
     * Puts positive command types (SCREEN, OK, ITEM) in the left slot and negative or exit types
     * in the right, replacing whatever was there. Other types and null are ignored, apart from
     * marking the soft keys dirty.
     */
    public void addCommand( Command c )
    {
        if ( c != null )
        {
            switch ( c.getCommandType() )
            {
                case Command.SCREEN:
                case Command.OK:
                case Command.ITEM:
                    softKeys[0] = c;
                    break;
                case Command.BACK:
                case Command.CANCEL:
                case Command.HELP:
                case Command.STOP:
                case Command.EXIT:
                    softKeys[1] = c;
                    break;
            }
        }
        softKeysDirty = true;
    }

    /**
     * Matches by identity, so only the exact command instance in a slot is removed.
     */
    public void removeCommand( Command c )
    {
        if ( c == softKeys[0] )
            softKeys[0] = null;
        else if ( c == softKeys[1] )
			softKeys[1] = null;
        softKeysDirty = true;
    }

    /**
     * Draws a dark red bar three pixels taller than the font across the bottom of g, then the left
     * label at x 3 and the right label flush right. A label of a single space is treated as blank.
     */
    public void drawSoftKeys( Graphics g )
    {
		// Draw fake soft keys
		g.setColor( 100, 15, 0 );
		g.fillRect( 0, getHeight() - ( font.getHeight() + 3 ), getWidth(), font.getHeight() + 3 );
		if ( softKeys[0] != null && !softKeys[0].getLabel().equals( " " ) )
		{
            font.drawTextAligned( g, softKeys[0].getLabel(), 3, getHeight() - font.getHeight(), 0 );
		}

		if ( softKeys[1] != null && !softKeys[1].getLabel().equals( " " ) )
		{
			// The label's measured width sets its x, so its right edge meets the canvas edge.
			int len = font.measureWidth( softKeys[1].getLabel() );
            font.drawTextAligned( g, softKeys[1].getLabel(), getWidth() - len, getHeight() - font.getHeight(), 0 );
		}

		softKeysDirty = false;
    }

    /**
     * Marks the soft keys for redrawing whenever the canvas becomes visible again.
     */
    public void showNotify()
	{
		softKeysDirty = true;
		super.showNotify();
    }

	/**
	 * Reports event code 4 to AppManager before the normal hide handling.
	 */
	public void hideNotify()
	{
		AppManager.handleEvent( 4 );
		super.hideNotify();
	}
	//</editor-fold>
}
