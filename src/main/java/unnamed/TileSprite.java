/*
 * Draws a sprite made of a grid of 8-pixel tiles at a world position, shifted by the owner's
 * camera, and steps it through a frame/duration animation. setTiles encodes the raw tile numbers
 * once through the renderer. draw takes one frame's block of columns×rows tile ids, works out the
 * screen position and a box from the insets, and passes each tile with its flip and highlight bits
 * to TileCanvas.drawTileAt. Each call to advanceAnimation counts one tick: it reads the current
 * pair of the animation array, draws that frame and counts down.
 */
package unnamed;

public class TileSprite {
  public int screenX;
  public int screenY;
  public int worldX;
  public int worldY;
  public int columns;
  public int rows;
  /**
   * The insets are offsets from screenX and screenY; the constructor sets them.
   */
  public int leftInset;
  public int topInset;
  public int rightInset;
  public int bottomInset;
  /**
   * The box edges are recomputed on every draw from the current camera position.
   */
  public int left;
  public int top;
  public int right;
  public int bottom;
  public TileCanvas renderer;
  public int frameCountdown;
  public int frameIndex;
  /**
   * Holds every frame back to back, with columns×rows encoded ids per frame.
   */
  public short[] tileIds;
  public short tileFlags;
  public short extraFlags;
  public byte[] animation;
  public int spareCounter;
  public short highlighted;
  private final GameScreen owner;

  public TileSprite(GameScreen owner, TileCanvas renderer, int columns, int rows, short[] tiles)
  {
    this.owner = owner;
    this.extraFlags = 0;
    this.frameIndex = -1;
    this.renderer = renderer;
    setTiles(columns, rows, tiles);
    this.topInset = 4;
    this.leftInset = 4;
    // For a 2-column, 3-row sprite, the box runs from (4,4) to (12,24) relative to the screen
    // position.
    this.rightInset = (columns * 8 - 4);
    this.bottomInset = (rows * 8);
  }

  public void setTiles(int columns, int rows, short[] tiles)
  {
    this.columns = columns;
    this.rows = rows;

    this.tileIds = new short[tiles.length];
    // A new tile set starts with no flag bits.
    this.tileFlags = 0;
    for (int i = 0; i < tiles.length; i++) {
      this.tileIds[i] = this.renderer.encodeTile(0, true, 0, false, false, tiles[i]);
    }

    // entries of the mirrored tile set get extra flag bits
    if (tiles == this.owner.mirroredTileSet) {
      // The match is by reference, so only the exact array held by owner.mirroredTileSet
      // qualifies, and that array needs at least 8 entries. Entries 1 and 5 get the [18] bit, 2
      // and 6 get the [17] bit, 3 and 7 get both, and 0 and 4 stay plain.
      this.tileIds[1] = (short)(this.tileIds[1] | 1 << GameScreen.flagShifts()[18]);
      this.tileIds[2] = (short)(this.tileIds[2] | 1 << GameScreen.flagShifts()[17]);
      this.tileIds[3] = (short)(this.tileIds[3] | 1 << GameScreen.flagShifts()[18] | 1 << GameScreen.flagShifts()[17]);
      this.tileIds[5] = (short)(this.tileIds[5] | 1 << GameScreen.flagShifts()[18]);
      this.tileIds[6] = (short)(this.tileIds[6] | 1 << GameScreen.flagShifts()[17]);
      this.tileIds[7] = (short)(this.tileIds[7] | 1 << GameScreen.flagShifts()[18] | 1 << GameScreen.flagShifts()[17]);
    }
  }

  public void setPosition(int worldX, int worldY) {
    this.worldX = worldX;
    this.worldY = worldY;
  }

  public void draw(int frame) {
    this.screenX = (this.worldX - this.owner.cameraX);
    this.screenY = (this.worldY - this.owner.cameraY);
    this.left = (this.screenX + this.leftInset);
    this.top = (this.screenY + this.topInset);
    this.right = (this.screenX + this.rightInset);
    this.bottom = (this.screenY + this.bottomInset);

    // For example, frame 2 of a 2×3 sprite starts at tile 12.
    int tileIndex = frame * (this.columns * this.rows);
    // From here on the parameter holds the combined flag bits instead of the frame number.
    frame = this.tileFlags | this.extraFlags;
    int c = 0; int r = 0; int sx = 1; int sy = 1;

    // flipped sprites walk their tiles from the opposite corner
    if (frame == 256) {
      // Only the exact values 256, 512 and 768 become shift-based bits with a reversed walk; any
      // other value is ORed into each tile unchanged, in normal order. For example, with 256 on a
      // 3-column sprite, c is 2 and sx is -1, so columns 0, 1 and 2 land at x offsets 16, 8 and 0.
      frame = (short)(1 << GameScreen.flagShifts()[18]);
      c = this.columns - 1;
      r = 0;
      sx = -1;
      sy = 1;
    } else if (frame == 512) {
      frame = (short)(1 << GameScreen.flagShifts()[17]);
      c = 0;
      r = this.rows - 1;
      sx = 1;
      sy = -1;
    } else if (frame == 768) {
      frame = (short)(1 << GameScreen.flagShifts()[18] | 1 << GameScreen.flagShifts()[17]);
      c = this.columns - 1;
      r = this.rows - 1;
      sx = -1;
      sy = -1;
    }

    for (int j = 0; j < this.rows; j++) {
      for (int i = 0; i < this.columns; i++) {
        int x = this.screenX + 8 * (c + sx * i);
        int y = this.screenY + 8 * (r + sy * j);

        short tile = this.tileIds[(tileIndex++)];

        if (this.highlighted != 0) {
          // A nonzero highlighted value adds 4 shifted by flagShifts()[14] to every tile of this
          // draw.
          tile = (short)(tile | 4 << GameScreen.flagShifts()[14]);
        }
        // The coordinates are cast to short as drawTileAt requires.
        TileCanvas.drawTileAt((short)(tile | frame), (short)x, (short)y);
      }
    }
  }

  public void setAnimation(byte[] animation) {
    // Passing the array already in use keeps the current frame and countdown instead of
    // restarting.
    if (this.animation == animation) {
      return;
    }

    this.animation = animation;
    this.frameIndex = -1;
    this.frameCountdown = 0;
  }

  public void advanceAnimation() {
    if (this.animation != null) {
      if (this.frameCountdown == 0) {
        // The array holds pairs of (frame, ticks). For example, with {3,5, 4,5, 0,-1}, the first
        // call moves to pair 0 and draws frame 3 for 5 ticks. After frame 4, the -1 pair restarts
        // at pair 0 with its duration.
        this.frameCountdown = this.animation[(++this.frameIndex * 2 + 1)];

        if (this.frameCountdown == -1) {
          this.frameIndex = 0;
          this.frameCountdown = this.animation[1];
        } else if (this.frameCountdown == -2) {
          // A -2 pair steps back to the previous pair and holds it for 128 ticks. When those run
          // out it reads -2 again, so that frame stays on screen.
          this.frameIndex -= 1;
          this.frameCountdown = 128;
        }
      }

      draw(this.animation[(this.frameIndex * 2)]);

      // While state is 51 the countdown freezes, so the current frame is redrawn without
      // advancing.
      if (this.owner.state != 51) {
        this.frameCountdown -= 1;
      }
    } else {
      // Without an animation, frame 0 is drawn on every tick.
      draw(0);
    }
  }
}
