/*
 * Simulates one racer per tick. Unless the game is a network client, it first checks item pickups
 * and hits from dogs, barriers and elephants, then advances a state machine against TileMap flags.
 * State 1 only animates, 2 walks on ground, 3 rises in a jump, 4 falls under gravity and 5 is a
 * knockback. Speed, jump and gravity come from tables indexed by type, and all racers share one
 * static frame table. The racer this device controls calls RaceScene.sendInput(false) when it
 * stops or lands.
 */
package bejt.game;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.ResourceLoader;

/**
* Nhân vật đua: mỗi nhịp cập nhật di chuyển, nhảy, rơi, va chạm với chướng ngại vật và nhặt vật phẩm; trạng thái 1..5 điều khiển cách di chuyển.
*/
public final class Player2
{
  /**
   * Indexed [type][frame], with three frames for each of the four types.
   */
  private static Image[][] frames;
  public String name;
  boolean canMove;
  boolean finished;
  public int x;
  public int y;
  public int velX;
  public int velY;
  public int state;
  private int frame;
  public int animTick;
  public int stunTimer;
  public int type;
  public int dir;
  public int lap;
  public int totalMove;
  public int offsetX;
  public int id;
  public int boostTimer;
  /**
   * Item kind currently held, -1 when empty; it also indexes actionNames.
   */
  public int heldItem;
  public int controlType;
  public static final int[] stepNormal;
  public static final int[] stepUp;
  public static final int[] stepDown;
  public static final int[] stepFall;
  private static int[] airSpeed;
  public static final int[] jumpSpeed;
  private static int[] gravityStep;
  public static String[] actionNames;
  /**
   * Stops the local racer from sending the same stop message on every blocked tick; it is cleared
   * whenever the racer moves again.
   */
  private boolean stopSent;

  /**
   * Flag 16 below the feet wins over flag 32 below, which wins over flag 64 just above; otherwise
   * the normal table applies. For type 0 this gives 8, 9, 10 or 12 pixels per tick.
   */
  public final int getStep()
  {
    if (TileMap.hasFlag(this.x, this.y + 1, 16))
    {
      return stepUp[this.type];
    }

    if (TileMap.hasFlag(this.x, this.y + 1, 32))
    {
      return stepFall[this.type];
    }

    if (TileMap.hasFlag(this.x, this.y - 1, 64))
    {
      return stepDown[this.type];
    }

    return stepNormal[this.type];
  }

  public final int getAirSpeed() {
    return airSpeed[this.type];
  }

  public final int getJumpSpeed() {
    return jumpSpeed[this.type];
  }

  public Player2(int type)
  {
    this.heldItem = -1;

    this.type = type;
    this.state = 1;
    // Starting at type times two puts racers of different types out of phase in animation and
    // particle puffs.
    this.animTick = (type << 1);
    this.dir = 1;

    // The first racer created loads the shared images, and later ones reuse them.
    if (frames == null) {
      loadCharacter();
    }
  }

  private void loadCharacter()
  {
    frames = new Image[4][3];
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 3; j++)
        try {
          // Names such as "/character_21.png" for type 2, frame 1; a failed load is logged and
          // leaves that slot null.
          frames[i][j] = ResourceLoader.loadImage("/character_" + i + j + ".png", 53, 0);
        }
        catch (IOException e)
        {
          ResourceLoader.out.println("CHAR ERR " + i + " " + j);
        }
    }
  }

  public final void update() {
    this.animTick += 1;

    // Every eighth tick a particle spawns 16 pixels behind the racer, on the side opposite dir.
    if (this.animTick == 8)
    {
      this.animTick = 0;
      RaceScene.spawnParticle(this.dir, this.x - (this.dir << 4), this.y - 5);
    }

    // Checked every tick, so a finished racer cannot keep any horizontal speed.
    if (this.finished)
    {
      this.velX = 0;
    }

    if (this.boostTimer > 0) {
      this.boostTimer -= 1;
    }

    // Pickups and hits are decided only where gameMode is not MODE_NETWORK_CLIENT; in mode 0 each
    // one is also sent out through serverLink.
    if (RaceScene.gameMode != RaceScene.MODE_NETWORK_CLIENT)
    {
      int i;
      // Only an empty-handed racer picks up. An item with zero cooldown within 12 pixels on both
      // axes is taken, and its cooldown is set to 200.
      if (this.heldItem == -1)
      {
        for (i = 0; i < RaceScene.items.length; i++)
        {
          if (RaceScene.items[i].cooldown == 0)
          {
            if ((RaceScene.absValue(this.x - RaceScene.items[i].x) < 12) && (RaceScene.absValue(this.y - RaceScene.items[i].y) < 12))
            {
              this.heldItem = RaceScene.items[i].kind;
              RaceScene.items[i].cooldown = 200;

              if (RaceScene.gameMode == 0) {
                // Báo cho mọi máy khách: người chơi id đã nhặt vật phẩm i.
                Packet packet = new Packet(11);
                MessageCodec.writeInt(this.id, packet);
                MessageCodec.writeInt(i, packet);
                Enumeration clients = GameMidlet.serverLink.sessions.keys();
                while (clients.hasMoreElements()) {
                  ConnectionAcceptor.send((ClientSession) clients.nextElement(), packet);
                }
              }

              // Only the racer this device controls gets the on-screen hint naming the held
              // action.
              if (this.id == RaceScene.playerIndex)
              {
                Banner.show("bấm phím giữa để", actionNames[this.heldItem], 200);
              }
            }
          }

        }

      }

      // A racer already in state 5 cannot be hit again until it lands.
      if (this.state != 5)
      {
        for (i = 0; i < RaceScene.dogs.length; i++)
        {
          // Each obstacle has its own hit box and throws the racer back against its facing. Dogs
          // are tested within 6 by 12 pixels; facing right, a dog hit sets velX -8 and velY -5.
          if ((RaceScene.absValue(this.x - RaceScene.dogs[i].x) < 6) && (RaceScene.absValue(this.y - RaceScene.dogs[i].y) < 12))
          {
            this.state = 5;
            this.velX = (-this.dir << 3);
            this.velY = -5;

            if (RaceScene.gameMode == 0) {
              GameMidlet.serverLink.broadcastPlayer(this.id, false);
            }
          }
        }

        for (i = 0; i < RaceScene.barriers.length; i++)
        {
          // Barriers are tested within 12 by 16 pixels around a point 24 above their y.
          if ((RaceScene.absValue(this.x - RaceScene.barriers[i].x) < 12) && (RaceScene.absValue(this.y - (RaceScene.barriers[i].y - 24)) < 16))
          {
            this.state = 5;
            this.velX = (-this.dir << 1);
            this.velY = -12;

            if (RaceScene.gameMode == 0) {
              GameMidlet.serverLink.broadcastPlayer(this.id, false);
            }
          }
        }

        for (i = 0; i < RaceScene.elephants.length; i++)
        {
          // Elephants use the widest box, 30 by 24 pixels around a point 20 above their y, and the
          // strongest upward throw.
          if ((RaceScene.absValue(this.x - RaceScene.elephants[i].x) < 30) && (RaceScene.absValue(this.y - (RaceScene.elephants[i].y - 20)) < 24))
          {
            this.state = 5;
            this.velX = (-this.dir << 1);
            this.velY = -18;

            if (RaceScene.gameMode == 0)
              GameMidlet.serverLink.broadcastPlayer(this.id, false);
          }
        }
      }
    }
    switch (this.state)
    {
    case 1:
      // animTick 0 to 3 shows frame 1, and 4 to 7 shows frame 0.
      if (this.animTick > 3)
        this.frame = 0;
      else
        this.frame = 1;
      break;
    case 2:
      if (this.animTick > 3)
        this.frame = 0;
      else {
        this.frame = 1;
      }
      // While stunned, frame 2 is shown and the timer counts down, but movement continues.
      if (this.stunTimer > 0) {
        this.stunTimer -= 1;
        this.frame = 2;
      }
      // Probes 14 pixels ahead, one pixel above the feet: flag 4 facing right, or flag 8 facing
      // left. If the racer can move it jumps with its type's jump and air speeds; if not it stops
      // and reports the stop once.
      if ((this.dir > 0) && (TileMap.hasFlag(this.x + (this.dir << 4) - 2, this.y - 1, 4))) {
        if (this.canMove)
        {
          this.state = 3;
          this.velY = this.getJumpSpeed();
          this.velX = (this.getAirSpeed() * this.dir);
        }
        else
        {
          this.velX = 0;
          if ((!this.stopSent) && (RaceScene.playerIndex == this.id))
          {
            RaceScene.sendInput(false);

            this.stopSent = true;
          }

        }

      }

      if ((this.dir < 0) && (TileMap.hasFlag(this.x + (this.dir << 4) + 2, this.y - 1, 8))) {
        if (this.canMove)
        {
          this.state = 3;
          this.velY = this.getJumpSpeed();
          this.velX = (this.getAirSpeed() * this.dir);
        }
        else
        {
          this.velX = 0;
          if ((!this.stopSent) && (RaceScene.playerIndex == this.id))
          {
            RaceScene.sendInput(false);

            this.stopSent = true;
          }

        }

      }

      if (this.velX != 0) {
        this.stopSent = false;
        this.x += this.velX;
        this.totalMove += this.velX;

        if (this.boostTimer > 0)
        {
          this.x += this.velX;
          this.totalMove += this.velX;

          // With boost the racer covers twice velX per tick. Splashes appear on even frames that
          // are not multiples of 10, such as 2, 4, 6 and 8, but not 10.
          if ((RaceScene.frameCounter % 2 == 0) && (RaceScene.frameCounter % 10 != 0))
          {
            RaceScene.spawnSplash(this.x - (this.velX << 1), this.y - 10);
          }
        }
      }

      // The new speed only takes effect next tick. Without canMove the speed decays by one per
      // tick: from 3 it goes 2, 1, 0, and then state 1.
      if (this.canMove)
      {
        this.velX = (this.getStep() * this.dir);
      } else if (this.velX > 0) {
        this.velX -= 1;
      }
      else if (this.velX < 0) {
        this.velX += 1;
      } else {
        this.state = 1;
      }
      // Losing flag 2 at the feet starts a fall from zero vertical speed.
      if (!TileMap.hasFlag(this.x, this.y, 2)) {
        this.state = 4;
        this.velY = 0;
      }

      break;
    case 3:
      this.frame = 2;
      int moveDir = this.velX > 0 ? 1 : -1;

      // While a flag-4 tile (moving right) or flag-8 tile (moving left) is 14 pixels ahead,
      // horizontal motion pauses but velX is kept.
      if (!(((moveDir > 0) && (TileMap.hasFlag(this.x + 16 - 2, this.y - 1, 4))) || ((moveDir < 0) && (TileMap.hasFlag(this.x - 16 + 2, this.y - 1, 8))))
          && (this.velX != 0)) {
        this.stopSent = false;
        this.x += this.velX;
        this.totalMove += this.velX;

        if (this.boostTimer > 0)
        {
          this.x += this.velX;
          this.totalMove += this.velX;

          RaceScene.spawnSplash(this.x - (this.velX << 1), this.y - 10);
        }
      }

      this.y += this.velY;
      // Gravity while rising is a flat 1 per tick. Type 0 starts at -10 and climbs 10+9+...+1 = 55
      // pixels before state 4 takes over.
      this.velY += 1;

      if (this.velY != 0)
        break;
      this.state = 4;

      break;
    case 4:
      this.frame = 1;

      // A blocking tile ahead in the facing direction zeroes velX during the fall.
      if ((this.dir > 0) && (TileMap.hasFlag(this.x + (this.dir << 4) - 2, this.y - 1, 4)))
      {
        this.velX = 0;
      }
      if ((this.dir < 0) && (TileMap.hasFlag(this.x + (this.dir << 4) + 2, this.y - 1, 8))) {
        this.velX = 0;
      }
      this.x += this.velX;
      this.totalMove += this.velX;

      if (this.boostTimer > 0)
      {
        this.x += this.velX;
        this.totalMove += this.velX;

        RaceScene.spawnSplash(this.x - (this.velX << 1), this.y - 10);
      }

      this.y += this.velY;

      // Landing needs flag 2 at the feet and velY above 4, and y snaps down to the tile edge. velY
      // 5 to 7 lands into state 2; 8 or more bounces back into state 3 at half speed, so 12
      // becomes -6.
      if ((TileMap.hasFlag(this.x, this.y, 2)) && (this.velY > 4)) {
        this.y = TileMap.snapToTile(this.y);
        if (this.velY < 8) {
          this.state = 2;
          this.velY = 0;

          // The local racer reports input when it lands with no horizontal speed.
          if ((this.velX == 0) && (RaceScene.playerIndex == this.id))
          {
            RaceScene.sendInput(false);
          }

        }
        else
        {
          this.state = 3;
          this.velY = -(this.velY >> 1);
        }
      }

      // The type's gravity is added only while velY is below 20, so fall speed can end between 20
      // and 22.
      if (this.velY < 20)
      {
        this.velY += gravityStep[this.type];
      }

      break;
    case 5:
      this.frame = 1;
      moveDir = this.velX > 0 ? 1 : -1;

      // Knockback looks for a blocking tile by the sign of velX, not by dir.
      if ((moveDir > 0) && (TileMap.hasFlag(this.x + 16 - 2, this.y - 1, 4))) {
        this.velX = 0;
      }
      if ((moveDir < 0) && (TileMap.hasFlag(this.x - 16 + 2, this.y - 1, 8))) {
        this.velX = 0;
      }
      this.x += this.velX;
      this.totalMove += this.velX;

      this.y += this.velY;

      // Landing from a knockback always ends in state 1 with zero speed and no bounce.
      if ((TileMap.hasFlag(this.x, this.y, 2)) && (this.velY > 4)) {
        this.y = TileMap.snapToTile(this.y);
        this.state = 1;
        this.velX = 0;
        this.velY = 0;

        if (RaceScene.playerIndex == this.id)
        {
          RaceScene.sendInput(false);
        }

      }

      // Knockback gravity is a fixed 2 per tick, with the same cap as state 4.
      if (this.velY < 20)
        this.velY += 2;
    }
  }

  public final void paint(Graphics g)
  {
    // The bottom centre of the image sits at (x, y), so y marks the feet; facing left mirrors the
    // same image.
    if (this.dir > 0)
    {
      g.drawImage(frames[this.type][this.frame], this.x, this.y, Graphics.BOTTOM | Graphics.HCENTER);
    }
    else
    {
      g.drawRegion(frames[this.type][this.frame], 0, 0, frames[this.type][this.frame].getWidth(), frames[this.type][this.frame].getHeight(), Sprite.TRANS_MIRROR, this.x, this.y, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  /**
   * Carries only type, position and frame; every other field starts as in a new racer, with state
   * 1, dir 1 and no held item.
   */
  public final Player2 copy()
  {
    Player2 p = new Player2(this.type);

    p.x = this.x;
    p.y = this.y;
    p.frame = this.frame;

    return p;
  }

  static
  {
    // These tables are indexed by type 0 to 3. Type 3 jumps at -14 and rises 105 pixels, while
    // type 1 jumps at -7 and rises 28.
    int[] normal = new int[4];
    normal[0] = 12;
    normal[1] = 10;
    normal[2] = 9;
    normal[3] = 8;

    stepNormal = normal;

    int[] up = new int[4];
    up[0] = 8;
    up[1] = 9;
    up[2] = 9;
    up[3] = 8;

    stepUp = up;

    int[] down = new int[4];
    down[0] = 10;
    down[1] = 8;
    down[2] = 9;
    down[3] = 7;

    stepDown = down;

    int[] fall = new int[4];
    fall[0] = 9;
    fall[1] = 10;
    fall[2] = 9;
    fall[3] = 11;

    stepFall = fall;

    int[] air = new int[4];
    air[0] = 7;
    air[1] = 7;
    air[2] = 7;
    air[3] = 7;

    airSpeed = air;

    int[] jump = new int[4];
    jump[0] = -10;
    jump[1] = -7;
    jump[2] = -8;
    jump[3] = -14;

    jumpSpeed = jump;

    int[] gravity = new int[4];
    gravity[0] = 2;
    gravity[1] = 3;
    gravity[2] = 2;
    gravity[3] = 1;

    gravityStep = gravity;

    // Indexed by held item kind 0 to 2 and shown as the banner's second line.
    String[] names = new String[3];
    names[0] = "đặt bom";
    names[1] = "bắn tên lửa";
    names[2] = "tăng tốc";

    actionNames = names;
  }

  public static void cleanup()
  {
    frames = null;
  }
}
