package beqn.game;
import app.BaseCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main rendering canvas for the game; paints every screen state.
 */
public final class GameCanvas extends BaseCanvas implements Runnable
{
	static int screenState;  // State of the screen
	static int screenWidth;          // Width of the screen
	static int screenHeight;         // Height of the screen
	static int centerX;
	static int centerY;
	static int gameOverY;   // Y position of the "GAME OVER" text
    protected final void paint(Graphics g) 
	{
		// Dispatch to the correct screen
		switch (screenState) 
		{
		    case 1: // Main game
			    // ===== Initialization =====
		        
			    g.setClip(0, 0, Game.viewWidth, Game.viewHeight + 1);
			    // From here on, drawing is in world coordinates. The translation is undone before
			    // the HUD, which is drawn in screen coordinates.
			    g.translate(-Game.cameraX, -Game.cameraY);
			    
			    // The end indices are exclusive; the loops below run from tileStartX up to, but
			    // not including, tileEndX.
			    Game.tileEndX = Game.tileStartX + Game.tileCountX;
			    Game.tileEndY = Game.tileStartY + Game.tileCountY;
			    
			    // rac lua
			    if (Game.cameraX <= Game.flameX + 27
			    	    && Game.cameraX + Game.viewWidth >= Game.flameX - 27
			    	    && Game.cameraY <= Game.flameY + 38
				        && Game.cameraY + Game.viewHeight >= Game.flameY)
			    {
			    	// The flame rectangle is filled black first. Both flame halves are anchored at
			    	// the centre line, one by its right edge and one by its left.
			    	g.setColor(0x0);
				    g.fillRect(Game.flameX - Game.flameHalfWidth, Game.flameY, Game.flameHalfWidth << 1, 38);
					g.drawImage(Game.flameImages[0], Game.flameX - Game.flameHalfWidth, Game.flameY, Graphics.TOP | Graphics.RIGHT);
					g.drawImage(Game.flameImages[1], Game.flameX + Game.flameHalfWidth, Game.flameY, Graphics.TOP | Graphics.LEFT);
			    }

			    // background (overlap tren lua)
			    Game.drawBackground(g);
				
				// ===== Build background =====
			    
			    // build map
			    for (int xt = Game.tileStartX; xt < Game.tileEndX; xt++)
			    {
					for (int yt = Game.tileStartY; yt < Game.tileEndY; yt++)
					{
				        // tileMap is row-major with mapWidth columns, and its entries are 1-based.
				        Game.tileValue = Game.tileMap[yt * Game.mapWidth + xt] - 1;
					    if (Game.isometric)
					    {
				            // Flag 32 selects an alternate image ten slots further on in
				            // tileImages. This only applies in isometric mode.
				            if ((Game.getTileFlags(xt, yt) & 32) == 32)
					            g.drawImage(Game.tileImages[Game.tileValue + 10], xt * Game.tileSize, yt * Game.tileSize, Graphics.TOP | Graphics.LEFT);
						    else
						    	g.drawImage(Game.tileImages[Game.tileValue], xt * Game.tileSize, yt * Game.tileSize, Graphics.TOP | Graphics.LEFT);
					    }
					    else
						    g.drawImage(Game.tileImages[Game.tileValue], xt * Game.tileSize, yt * Game.tileSize, Graphics.TOP | Graphics.LEFT);
					}
			    }
				
			    // ===== Build object =====
				
			    // for objects
			    for (Game.drawIndex = 0; Game.drawIndex < Game.itemCount; Game.drawIndex++)
			    {
				    if (Game.itemX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.itemX[Game.drawIndex]
				    		&& Game.itemY[Game.drawIndex] <= Game.cameraY + Game.viewHeight
						    && Game.cameraY <= Game.itemY[Game.drawIndex])
				    {
					    if (Game.itemType[0] == 1)
						    g.drawImage(Game.itemImages[0], Game.itemX[Game.drawIndex], Game.itemY[Game.drawIndex],
								    Graphics.TOP | Graphics.LEFT);
					    else if (Game.itemType[0] == 2)
						    g.drawImage(Game.itemImages[1], Game.itemX[Game.drawIndex], Game.itemY[Game.drawIndex],
								    Graphics.TOP | Graphics.LEFT);
					    else
					    	g.drawImage(Game.itemImages[6], Game.itemX[Game.drawIndex], Game.itemY[Game.drawIndex],
								    Graphics.TOP | Graphics.LEFT);
				    }
			    }
			    // for doors
			    for (Game.drawIndex = 0; Game.drawIndex < Game.doorCount; Game.drawIndex++)
			    {
				    if (Game.doorX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.doorX[Game.drawIndex] + 28
						    && Game.doorY[Game.drawIndex] <= Game.cameraY + Game.viewHeight
						    && Game.cameraY <= Game.doorY[Game.drawIndex] + 5)
				    {
				    	// Door states 1 and 2 each draw a pair of the same image, 32 px apart. Any
				    	// other state shows only the frame.
				    	if (Game.doorState[Game.drawIndex] == 1)
				    	{
				    	    g.drawImage(Game.doorImages[1], Game.doorX[Game.drawIndex] + 6, Game.doorY[Game.drawIndex] + 10, 
						            Graphics.TOP | Graphics.LEFT);
				    	    g.drawImage(Game.doorImages[1], Game.doorX[Game.drawIndex] + 38, Game.doorY[Game.drawIndex] + 10,
				    		    	Graphics.TOP | Graphics.LEFT);
				    	}
				    	else if (Game.doorState[Game.drawIndex] == 2)
				    	{
				    		g.drawImage(Game.doorImages[2], Game.doorX[Game.drawIndex] + 6, Game.doorY[Game.drawIndex] + 10, 
						            Graphics.TOP | Graphics.LEFT);
				    	    g.drawImage(Game.doorImages[2], Game.doorX[Game.drawIndex] + 38, Game.doorY[Game.drawIndex] + 10, 
				    			        Graphics.TOP | Graphics.LEFT);
				    	}
				    	// In flat mode the door frame is drawn here. In isometric mode a projected
				    	// frame, doorImages[3], is drawn in the later door pass instead.
				    	if (!Game.isometric)
					        g.drawImage(Game.doorImages[0], Game.doorX[Game.drawIndex], Game.doorY[Game.drawIndex], 
						        Graphics.TOP | Graphics.LEFT);
				    }
			    }
			    // for activator
			    for (Game.drawIndex = 0; Game.drawIndex < Game.activatorCount; Game.drawIndex++)
			    {
				    if (Game.activatorLeft[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.activatorRight[Game.drawIndex]
				    		&& Game.activatorY[Game.drawIndex] - 48 <= Game.cameraY + Game.viewHeight && Game.cameraY <= Game.activatorY[Game.drawIndex])
				    {
					    for (int j = 0; j < Game.activatorPostX[Game.drawIndex].length; j++)
					    {
						    if (Game.activatorPostState[Game.drawIndex][j] == 0)
							    g.setColor(0xbb00);
						    else
							    g.setColor(0xbb0000);
						    g.drawImage(Game.activatorImage, Game.activatorPostX[Game.drawIndex][j], Game.activatorY[Game.drawIndex] - 3, Graphics.TOP
								    | Graphics.LEFT);
							
						    // vach day
						    g.drawLine(Game.activatorPostX[Game.drawIndex][j] + 2, Game.activatorY[Game.drawIndex] - 47,
						    		Game.activatorPostX[Game.drawIndex][j] + 2, Game.activatorY[Game.drawIndex] - 3);
					    }
				    }
			    }
			    
			    // ===== Draw pickup and ropes =====
				
			    // pickup
			    if (Game.cameraX <= Game.pickupX && Game.cameraX + Game.viewWidth >= Game.pickupX
			    		&& Game.cameraY <= Game.pickupY && Game.cameraY + Game.viewHeight >= Game.pickupY
			    		&& Game.pickupState == 0)
			    {
				    g.drawImage(Game.pickupImages[0], Game.pickupX, Game.pickupY - Game.pickupBob, Graphics.TOP | Graphics.HCENTER);
				    
				    if (Game.pickupBob == 1)
					    g.drawImage(Game.pickupImages[1], Game.pickupX, Game.pickupY - Game.pickupBob, Graphics.TOP | Graphics.HCENTER);
			    }
			    
			    // ropes
			    for (Game.drawIndex = 0; Game.drawIndex < Game.ropeCount; Game.drawIndex++)
			    {
				    if (Game.cameraY <= Game.ropeTopY[Game.drawIndex] + Game.ropeLength[Game.drawIndex]
				    		&& Game.cameraY + Game.viewHeight >= Game.ropeTopY[Game.drawIndex]
						    && Game.cameraX + Game.viewWidth >= Game.ropeTopX[Game.drawIndex] - 24
						    && Game.cameraX <= Game.ropeTopX[Game.drawIndex] + 24)
				    {
				        if (Game.isometric)
				        {
				        	// The slanted part of an isometric rope is a sprite every 12 px, with
				        	// x interpolated linearly. With top x 100, bottom x 124, top y 0 and
				        	// bend y 48, the sprite at j = 24 lands at x 112. If bendY equals topY
				        	// the loop does not run, so the division is never reached.
				        	for (int j = Game.ropeTopY[Game.drawIndex]; j < Game.ropeBendY[Game.drawIndex]; j += 12)
				    		{
				    			g.drawImage(Game.ropeImages[Game.ropeFrame[Game.drawIndex]], Game.ropeTopX[Game.drawIndex]
				    					+ (Game.ropeBottomX[Game.drawIndex] - Game.ropeTopX[Game.drawIndex]) * (j - Game.ropeTopY[Game.drawIndex])
				    					/ (Game.ropeBendY[Game.drawIndex] - Game.ropeTopY[Game.drawIndex]), j,
				    					Graphics.TOP | Graphics.LEFT);
				    		}
				        	// The hanging part is vertical at ropeBottomX and is ropeLength -
				        	// ropeShortening long.
				        	for (int j = Game.ropeBendY[Game.drawIndex];
				        			j < Game.ropeBendY[Game.drawIndex] + Game.ropeLength[Game.drawIndex] - Game.ropeShortening[Game.drawIndex]; j += 12)
				    		{						
				    			g.drawImage(Game.ropeImages[Game.ropeFrame[Game.drawIndex]], Game.ropeBottomX[Game.drawIndex], j, 
				    					Graphics.TOP | Graphics.LEFT);
				    		}
				        }
				        else
				        {
				        	// The flat rope is two 1 px lines in two colours, offset by one pixel,
				        	// to draw a two-tone rope.
				        	g.setColor(0x0b0900);
						    g.drawLine(Game.ropeTopX[Game.drawIndex], Game.ropeTopY[Game.drawIndex],
						    		Game.ropeBottomX[Game.drawIndex], Game.ropeBendY[Game.drawIndex]);
						    g.drawLine(Game.ropeBottomX[Game.drawIndex], Game.ropeBendY[Game.drawIndex], Game.ropeBottomX[Game.drawIndex],
						    		Game.ropeBendY[Game.drawIndex] + (Game.ropeLength[Game.drawIndex] - Game.ropeShortening[Game.drawIndex]));
						    g.setColor(0x272312);
						    g.drawLine(Game.ropeTopX[Game.drawIndex] + 1, Game.ropeTopY[Game.drawIndex],
						    		Game.ropeBottomX[Game.drawIndex] + 1, Game.ropeBendY[Game.drawIndex]);
						    g.drawLine(Game.ropeBottomX[Game.drawIndex] + 1, Game.ropeBendY[Game.drawIndex], Game.ropeBottomX[Game.drawIndex] + 1,
						    		Game.ropeBendY[Game.drawIndex] + (Game.ropeLength[Game.drawIndex] - Game.ropeShortening[Game.drawIndex]));
					    }
				    }
			    }
				
			    // boss
			    if (Game.bossActive)
			    {
				    // Only pairs with i < j are visited, so each of the 10 links among the 5 nodes
				    // is drawn once. A value of 0 means no link.
				    for (Game.drawIndex = 0; Game.drawIndex < 5; Game.drawIndex++)
					    for (int j = Game.drawIndex + 1; j < 5; j++)
					    {
						    if (Game.bossLinks[Game.drawIndex][j] != 0)
						    {
							    if (Game.bossPhase >= 1)
								    g.setColor(0x9cff00);
							    
							    if (Game.bossLinks[Game.drawIndex][j] == 1)
								    g.setColor(0x2c4e46);
							    else
								    g.setColor(0xff5955);
							    g.drawLine(Game.bossNodeX[Game.drawIndex], Game.bossNodeY[Game.drawIndex], Game.bossNodeX[j], Game.bossNodeY[j]);
						    }
					    }
				    for (Game.drawIndex = 0; Game.drawIndex < 5; Game.drawIndex++)
				    {
				    	// Nodes are culled against screenWidth and screenHeight, not the view
				    	// size.
				    	if (Game.bossNodeX[Game.drawIndex] >= Game.cameraX && Game.bossNodeX[Game.drawIndex] <= Game.cameraX + screenWidth
				    			 && Game.bossNodeY[Game.drawIndex] >= Game.cameraY && Game.bossNodeY[Game.drawIndex] <= Game.cameraY + screenHeight)
				    	    g.drawImage(Game.bossNodeImages[Game.bossNodeFrame[Game.drawIndex]], Game.bossNodeX[Game.drawIndex], Game.bossNodeY[Game.drawIndex],
						        Graphics.VCENTER | Graphics.HCENTER);
				    }
			    }
			    
			    // ===== Isometric mode =====
			    
			    if (Game.isometric)
			    {
			    	// In isometric mode decals go under the walls. Flat mode draws them last, over
			    	// everything.
			    	Game.drawDecals(g);
			    	
			    	// draw door walls
			    	for (Game.drawIndex = 0; Game.drawIndex < Game.doorCount; Game.drawIndex++)
					{
					    if (Game.doorX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.doorX[Game.drawIndex] + 28
						        && Game.doorY[Game.drawIndex] <= Game.cameraY + Game.viewHeight
								&& Game.cameraY <= Game.doorY[Game.drawIndex] + 5)
					    {
						    // The vanishing point lives in screen space, so positions are made
						    // camera-relative first. cameraX/Y are added back on output because
						    // the Graphics is still translated by the camera.
						    Game.relX = Game.doorX[Game.drawIndex] - Game.cameraX;
						    Game.relY = Game.doorY[Game.drawIndex] - Game.cameraY;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    // Perspective step used by every raised face. The camera-relative
						    // offset from the vanishing point is scaled by raisedTileSize /
						    // tileSize. With tileSize 24 and raisedTileSize 26, an offset of 48
						    // becomes 52, so tops lean away from the vanish point. Integer
						    // division truncates toward zero, so negative offsets round toward the
						    // vanish point.
						    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
						    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
						    Game.projX = Game.scaledX + Game.vanishX;
						    Game.projY = Game.scaledY + Game.vanishY;
						
						    // chan cong ghi to ra tren tuong
						    if (Game.offsetX < 0) 
						    {
							    Game.fillQuad(Game.relX + 48 + Game.cameraX,
									    Game.relY + Game.cameraY,
									    Game.relX + 48 + Game.cameraX,
									    Game.relY + 4 + Game.cameraY, 
									    Game.projX + 56 + Game.cameraX,
									    Game.projY + 5 + Game.cameraY, 
									    Game.projX + 56 + Game.cameraX,
									    Game.projY + Game.cameraY,
									    0x151b,
									    g);
						    }
						    else if (Game.offsetX > 0) 
						    {
							    Game.fillQuad(Game.relX + Game.cameraX,
									    Game.relY + 4 + Game.cameraY,
									    Game.relX + Game.cameraX,
									    Game.relY + Game.cameraY,
									    Game.projX + Game.cameraX,
									    Game.projY + Game.cameraY,
									    Game.projX + Game.cameraX,
									    Game.projY + 5 + Game.cameraY,
									    0x151b,
									    g);
						    }
						    if (Game.offsetY > 0)
							    Game.fillQuad(Game.relX + Game.cameraX,
									    Game.relY + Game.cameraY,
									    Game.relX + 48 + Game.cameraX,
									    Game.relY + Game.cameraY, 
									    Game.projX + 56 + Game.cameraX,
									    Game.projY + Game.cameraY, 
									    Game.projX + Game.cameraX,
									    Game.projY + Game.cameraY,
									    0x151b,
									    g);
						    else if (Game.offsetY < 0)
							    Game.fillQuad(Game.relX + 48 + Game.cameraX,
									    Game.relY + 4 + Game.cameraY,
									    Game.relX + Game.cameraX,
									    Game.relY + 4 + Game.cameraY,
									    Game.projX + Game.cameraX,
									    Game.projY + 5 + Game.cameraY, 
									    Game.projX + 56 + Game.cameraX,
									    Game.projY + 5 + Game.cameraY,
									    0xd00,
									    g);
					    }
					}
			    	// draw tile walls
				    for (int xt = Game.tileStartX; xt < Game.tileEndX; xt++)
						for (int yt = Game.tileStartY; yt < Game.tileEndY; yt++)
						{
							Game.relX = xt * Game.tileSize - Game.cameraX;
						    Game.relY = yt * Game.tileSize - Game.cameraY;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
						    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
						    Game.projX = Game.scaledX + Game.vanishX;
						    Game.projY = Game.scaledY + Game.vanishY;
						
						    Game.tileValue = Game.getTileFlags(xt, yt);
						    // A side face is visible only from the side of the vanishing point
						    // that faces it. Left of it (offsetX < 0) shows the right face, right
						    // of it shows the left face. At exactly zero no side face is drawn.
						    if (Game.offsetX < 0) 
						    {
							    // Bit 4 is a full-height right wall and bit 0x80 a low one, 7 px
							    // at the base and 8 px projected. The colour changes when the tile
							    // to the right has bit 0x800.
							    if ((Game.tileValue & 4) == 4)
							    	Game.fillQuad(Game.relX + Game.tileSize + Game.cameraX,
									    Game.relY + Game.cameraY, 
									    Game.relX + Game.tileSize + Game.cameraX,
									    Game.relY + Game.tileSize + Game.cameraY, 
									    Game.projX + Game.raisedTileSize + Game.cameraX, 
									    Game.projY + Game.raisedTileSize + Game.cameraY,
									    Game.projX + Game.raisedTileSize + Game.cameraX, 
									    Game.projY + Game.cameraY,
									    (Game.getTileFlags(xt + 1, yt) & 0x800) == 0x800 ? 0x08311b : 0x151b, g);
							    else if ((Game.tileValue & 0x80) == 0x80)
							    	Game.fillQuad(Game.relX + Game.tileSize + Game.cameraX,
									    Game.relY + Game.cameraY,
									    Game.relX + Game.tileSize + Game.cameraX,
									    Game.relY + 7 + Game.cameraY,
									    Game.projX + Game.raisedTileSize + Game.cameraX,
									    Game.projY + 8 + Game.cameraY,
									    Game.projX + Game.raisedTileSize + Game.cameraX,
									    Game.projY + Game.cameraY, 
									    (Game.getTileFlags(xt + 1, yt) & 0x800) == 0x800 ? 0x08311b : 0x151b, g);
						    }
						    else if (Game.offsetX > 0) 
						    {
							    // Mirror of the right-wall case: bit 2 is a full-height left wall
							    // and bit 0x40 a low one, coloured by the left neighbour's 0x800
							    // bit.
							    if ((Game.tileValue & 2) == 2)
							    	Game.fillQuad(Game.relX + Game.cameraX,
									    Game.relY + Game.tileSize + Game.cameraY, 
									    Game.relX + Game.cameraX,
									    Game.relY + Game.cameraY, 
									    Game.projX + Game.cameraX,
									    Game.projY + Game.cameraY,
									    Game.projX + Game.cameraX, 
									    Game.projY + Game.raisedTileSize + Game.cameraY,
									    (Game.getTileFlags(xt - 1, yt) & 0x800) == 0x800 ? 0x08311b : 0x151b, g);
							    else if ((Game.tileValue & 0x40) == 0x40)
							    	Game.fillQuad(Game.relX + Game.cameraX,
									    Game.relY + 7 + Game.cameraY,
									    Game.relX + Game.cameraX,
									    Game.relY + Game.cameraY, 
									    Game.projX + Game.cameraX,
									    Game.projY + Game.cameraY,
									    Game.projX + Game.cameraX,
									    Game.projY + 8 + Game.cameraY,
									    (Game.getTileFlags(xt - 1, yt) & 0x800) == 0x800 ? 0x08311b : 0x151b, g);
						    }
						
						    if (Game.offsetY > 0) 
						    {
							    // The face toward the vanishing point is drawn as a top edge,
							    // coloured by the 0x400 bit of the tile above.
							    if ((Game.tileValue & 1) == 1)
							    	Game.fillQuad(Game.relX + Game.cameraX,
									    Game.relY + Game.cameraY, 
									    Game.relX + Game.tileSize + Game.cameraX,
									    Game.relY + Game.cameraY,
									    Game.projX + Game.raisedTileSize + Game.cameraX,
									    Game.projY + Game.cameraY, 
									    Game.projX + Game.cameraX,
									    Game.projY + Game.cameraY,
									    (Game.getTileFlags(xt, yt - 1) & 0x400) == 0x400 ? 0x188f4d : 0x457986, g);
						    }
						    else if (Game.offsetY < 0)
						    {
						    	// Bit 8 is a full bottom face and bit 0x100 a 7 px one, both in a
						    	// fixed colour.
						    	if ((Game.tileValue & 8) == 8)
							    	Game.fillQuad(Game.relX + Game.tileSize + Game.cameraX,
									    Game.relY + Game.tileSize + Game.cameraY, 
									    Game.relX + Game.cameraX,
									    Game.relY + Game.tileSize + Game.cameraY, 
									    Game.projX + Game.cameraX,
									    Game.projY + Game.raisedTileSize + Game.cameraY,
									    Game.projX + Game.raisedTileSize + Game.cameraX, 
									    Game.projY + Game.raisedTileSize + Game.cameraY,
									    0xd00, g);
							    else if ((Game.tileValue & 0x100) == 0x100)
							    	Game.fillQuad(Game.relX + Game.tileSize + Game.cameraX,
									    Game.relY + 7 + Game.cameraY, 
									    Game.relX + Game.cameraX,
									    Game.relY + 7 + Game.cameraY, 
									    Game.projX + Game.cameraX,
									    Game.projY + 8 + Game.cameraY, 
									    Game.projX + Game.raisedTileSize + Game.cameraX,
									    Game.projY + 8 + Game.cameraY, 
									    0xd00, g);
						    }
						}
					
					// for pillars
			    	for (Game.drawIndex = 0; Game.drawIndex < Game.pillarCount; Game.drawIndex++)
					{
					    // A pillar counts as visible when its base or the 48 px above it falls in
					    // the view.
					    if (Game.pillarX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.pillarX[Game.drawIndex]
						        && Game.cameraY <= Game.pillarY[Game.drawIndex] 
								&& Game.pillarY[Game.drawIndex] - 48 <= Game.cameraY + Game.viewHeight) 
					    {
						    Game.relX = Game.pillarX[Game.drawIndex] - 12 - Game.cameraX;
						    Game.relY = Game.pillarY[Game.drawIndex] - Game.cameraY;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
						    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
						    Game.projX = Game.scaledX + Game.vanishX;
						    Game.projY = Game.scaledY + Game.vanishY;
						    
						    // The base face and the top face are separate quads. The top sits 49
						    // px up and projects to 57 px up, matching the pillar top image drawn
						    // later.
						    Game.fillQuad(Game.relX + Game.cameraX,
								    Game.relY + Game.cameraY,
								    Game.relX + 24 + Game.cameraX,
								    Game.relY + Game.cameraY, 
								    Game.projX + 28 + Game.cameraX,
								    Game.projY + Game.cameraY, 
								    Game.projX + Game.cameraX,
								    Game.projY + Game.cameraY,
								    0x151b, g);
						    Game.fillQuad(Game.relX + Game.cameraX,
								    Game.relY + Game.cameraY - 49,
								    Game.relX + 24 + Game.cameraX,
								    Game.relY + Game.cameraY - 49, 
								    Game.projX + 28 + Game.cameraX,
								    Game.projY + Game.cameraY - 57, 
								    Game.projX + Game.cameraX,
								    Game.projY + Game.cameraY - 57,
								    0x151b, g);
					    }
					}
											
			    	// for medkit
				    for (Game.drawIndex = 0; Game.drawIndex < Game.itemCount; Game.drawIndex++)
				    {
					    if (Game.itemX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.itemX[Game.drawIndex]
					    		&& Game.itemY[Game.drawIndex] <= Game.cameraY + Game.viewHeight
							    && Game.cameraY <= Game.itemY[Game.drawIndex])
					    {
						    Game.relX = Game.itemX[Game.drawIndex] - Game.cameraX;
						    Game.relY = Game.itemY[Game.drawIndex] - Game.cameraY;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
						    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
						    // Projects to the midpoint between the floor and the raised plane:
						    // scaled - (scaled - offset) / 2. With offset 40 and 26/24 scaling,
						    // scaled = 43, so 43 - 3/2 = 42, i.e. half-height.
						    Game.projX = Game.scaledX + Game.vanishX - ((Game.scaledX - Game.offsetX) / 2);
						    Game.projY = Game.scaledY + Game.vanishY - ((Game.scaledY - Game.offsetY) / 2);
						    if (Game.itemType[0] == 1)
							    g.drawImage(Game.itemImages[4], Game.projX + Game.cameraX, Game.projY + Game.cameraY, Graphics.TOP
									    | Graphics.LEFT);
						    else if (Game.itemType[0] == 2)
							    g.drawImage(Game.itemImages[5], Game.projX + Game.cameraX, Game.projY + Game.cameraY,
									    Graphics.TOP | Graphics.LEFT);
						    else
						    	g.drawImage(Game.itemImages[7], Game.projX + Game.cameraX, Game.projY + Game.cameraY,
									    Graphics.TOP | Graphics.LEFT);
					    }
				    }
					
					// for blocks
					for (Game.drawIndex = 0; Game.drawIndex < Game.blockCount; Game.drawIndex++) 
					{
					    if (Game.blockX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.blockX[Game.drawIndex] + 24
					    	    && Game.cameraY <= Game.blockY[Game.drawIndex] + 24
								&& Game.blockY[Game.drawIndex] <= Game.cameraY + Game.viewHeight) 
					    {
						    Game.relX = Game.blockX[Game.drawIndex] - Game.cameraX;
						    // Blocks are shifted 3 px down before projecting, and the same shift
						    // is repeated for the block tops below so the faces and the top line
						    // up.
						    Game.relY = Game.blockY[Game.drawIndex] - Game.cameraY + 3;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    // Blocks always use a fixed 26/24 ratio and a 26 px top face, whatever
						    // tileSize and raisedTileSize are.
						    Game.scaledX = 26 * Game.offsetX / 24;
						    Game.scaledY = 26 * Game.offsetY / 24;
						    Game.projX = Game.scaledX + Game.vanishX;
						    Game.projY = Game.scaledY + Game.vanishY; 
							    
						    if (Game.offsetX < 0)
						    	Game.fillQuad(Game.relX + Game.tileSize + Game.cameraX, 
									    Game.relY + Game.cameraY, 
									    Game.relX + Game.tileSize + Game.cameraX,
									    Game.relY + Game.tileSize + Game.cameraY,
									    Game.projX + 26 + Game.cameraX,
									    Game.projY + 26 + Game.cameraY,
									    Game.projX + 26 + Game.cameraX,
									    Game.projY + Game.cameraY, 
									    13312 << 6, g);
						    else if (Game.offsetX > 0)
							    Game.fillQuad(Game.relX + Game.cameraX,
									    Game.relY + Game.tileSize + Game.cameraY, 
									    Game.relX + Game.cameraX,
									    Game.relY + Game.cameraY,
									    Game.projX + Game.cameraX,
									    Game.projY + Game.cameraY, 
									    Game.projX + Game.cameraX,
									    Game.projY + 26 + Game.cameraY, 
									    13312 << 6, g);
						    // Blocks get a top-edge face only when they are below the vanishing
						    // point.
						    if (Game.offsetY > 0)
							    Game.fillQuad(Game.relX + Game.cameraX,
									    Game.relY + Game.cameraY,
									    Game.relX + Game.tileSize + Game.cameraX, 
									    Game.relY + Game.cameraY, 
									    Game.projX + 26 + Game.cameraX,
									    Game.projY + Game.cameraY, 
									    Game.projX + Game.cameraX,
									    Game.projY + Game.cameraY, 
									    13312 << 6, g);
					    }
					}
					
					// for activator (middle layer)
					for (Game.drawIndex = 0; Game.drawIndex < Game.activatorCount; Game.drawIndex++)
					{
					    if (Game.activatorLeft[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.activatorRight[Game.drawIndex]
					    		&& Game.activatorY[Game.drawIndex] - 48 <= Game.cameraY + Game.viewHeight && Game.cameraY <= Game.activatorY[Game.drawIndex])
					    {
						    for (int j = 0; j < Game.activatorPostX[Game.drawIndex].length; j++)
						    {
							    Game.relX = Game.activatorPostX[Game.drawIndex][j] - Game.cameraX;
							    Game.relY = Game.activatorY[Game.drawIndex] - Game.cameraY;
							    Game.offsetX = Game.relX - Game.vanishX;
							    Game.offsetY = Game.relY - Game.vanishY;
							    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
							    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
							    // Same half-height projection as the items, giving the middle
							    // layer of the post between the flat pass and the top pass.
							    Game.projX = Game.scaledX + Game.vanishX - ((Game.scaledX - Game.offsetX) / 2);
							    Game.projY = Game.scaledY + Game.vanishY - ((Game.scaledY - Game.offsetY) / 2);
							    if (Game.activatorPostState[Game.drawIndex][j] == 0)
								    g.setColor(0xdd00);
							    else
								    g.setColor(0xdd0000);
							    g.drawImage(Game.activatorImage, Game.projX + Game.cameraX, Game.projY + Game.cameraY - 3,
							    		Graphics.TOP | Graphics.LEFT);
							    g.drawLine(Game.projX + Game.cameraX + 2, Game.projY + Game.cameraY - Game.activatorMidHeight[Game.drawIndex],
							    		Game.projX + Game.cameraX + 2, Game.projY + Game.cameraY - 3);
						    }
					    }
					}
					
					// Drawing order is the depth order: the walls and mid layers come before the
					// sprites, and the block tops, activator tops, pillar tops, tile tops and
					// doors come after them so they cover the sprites.
					Game.drawEnemies(g);
					Game.drawPlayer(g);
					Game.drawBullets(g);
					Game.drawSparks(g);
					Game.drawPlatforms(g);
					Game.drawCrates(g);
					
					// block tops
					for (Game.drawIndex = 0; Game.drawIndex < Game.blockCount; Game.drawIndex++) 
					{
					    if (Game.blockX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.blockX[Game.drawIndex] + 24
					    	    && Game.cameraY <= Game.blockY[Game.drawIndex] + 24
								&& Game.blockY[Game.drawIndex] <= Game.cameraY + Game.viewHeight) 
					    {
						    Game.relX = Game.blockX[Game.drawIndex] - Game.cameraX;
						    Game.relY = Game.blockY[Game.drawIndex] - Game.cameraY + 3;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    Game.scaledX = 26 * Game.offsetX / 24;
						    Game.scaledY = 26 * Game.offsetY / 24;
						    Game.projX = Game.scaledX + Game.vanishX;
						    Game.projY = Game.scaledY + Game.vanishY;
						    // Block tops are drawn after the sprites so a raised block covers
						    // anything standing behind it.
						    g.drawImage(Game.blockImage, Game.cameraX + Game.projX, Game.cameraY + Game.projY, Graphics.TOP | Graphics.LEFT);
					    }
					}
					
					Game.drawTraps(g);
					Game.drawEffects(g);
					Game.drawParticles(g);
					Game.drawForeground(g);
					
					// for activator (top layer)
					for (Game.drawIndex = 0; Game.drawIndex < Game.activatorCount; Game.drawIndex++)
					{
					    if (Game.activatorLeft[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.activatorRight[Game.drawIndex]
					    		&& Game.activatorY[Game.drawIndex] - 48 <= Game.cameraY + Game.viewHeight && Game.cameraY <= Game.activatorY[Game.drawIndex])
					    {
						    for (int j = 0; j < Game.activatorPostX[Game.drawIndex].length; j++)
						    {
							    Game.relX = Game.activatorPostX[Game.drawIndex][j] - Game.cameraX;
							    Game.relY = Game.activatorY[Game.drawIndex] - Game.cameraY;
							    Game.offsetX = Game.relX - Game.vanishX;
							    Game.offsetY = Game.relY - Game.vanishY;
							    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
							    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
							    // The top layer uses the full raised projection. Its line height
							    // comes from activatorTopHeight, where the middle layer uses
							    // activatorMidHeight.
							    Game.projX = Game.scaledX + Game.vanishX;
							    Game.projY = Game.scaledY + Game.vanishY;
							    if (Game.activatorPostState[Game.drawIndex][j] == 0)
								    g.setColor(0xff00);
							    else
								    g.setColor(0xff0000);
							    g.drawImage(Game.activatorImage, Game.projX + Game.cameraX, Game.projY + Game.cameraY - 3,
							    		Graphics.TOP | Graphics.LEFT);
							    g.drawLine(Game.projX + Game.cameraX + 2, Game.projY + Game.cameraY - Game.activatorTopHeight[Game.drawIndex],
							    		Game.projX + Game.cameraX + 2, Game.projY + Game.cameraY - 3);
						    }
					    }
					}
					
					// pillar tops
					for (Game.drawIndex = 0; Game.drawIndex < Game.pillarCount; Game.drawIndex++)
					{
					    if (Game.pillarX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.pillarX[Game.drawIndex]
						        && Game.cameraY <= Game.pillarY[Game.drawIndex] 
								&& Game.pillarY[Game.drawIndex] - 48 <= Game.cameraY + Game.viewHeight) 
					    {
						    Game.relX = Game.pillarX[Game.drawIndex] - 12 - Game.cameraX;
						    Game.relY = Game.pillarY[Game.drawIndex] - Game.cameraY;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
						    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
						    Game.projX = Game.scaledX + Game.vanishX;
						    Game.projY = Game.scaledY + Game.vanishY;
						    g.drawImage(Game.pillarImages[1], Game.projX + Game.cameraX, Game.projY - 57 + Game.cameraY,
						    		Graphics.TOP | Graphics.LEFT);
					    }
					}
			    	
			    	// for the map
			    	for (int xt = Game.tileStartX; xt < Game.tileEndX; xt++)
					    for (int yt = Game.tileStartY; yt < Game.tileEndY; yt++)
					    {
						    // tileMap is 1-based, hence the - 1. Only values up to 25 get a raised
						    // top image from tileTopImages.
						    if ((Game.tileValue = Game.tileMap[yt * Game.mapWidth + xt] - 1) <= 25)
						    {
							    Game.relX = xt * Game.tileSize - Game.cameraX;
							    Game.relY = yt * Game.tileSize - Game.cameraY;
							    Game.offsetX = Game.relX - Game.vanishX;
							    Game.offsetY = Game.relY - Game.vanishY;
							    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
							    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
							    Game.projX = Game.scaledX + Game.vanishX;
							    Game.projY = Game.scaledY + Game.vanishY;
							
							    g.drawImage(Game.tileTopImages[Game.tileValue], Game.projX + Game.cameraX, Game.projY + Game.cameraY,
									    Graphics.TOP | Graphics.LEFT);
						    }
					    }
			    	
			    	// for doors
			    	for (Game.drawIndex = 0; Game.drawIndex < Game.doorCount; Game.drawIndex++)
					{
					    if (Game.doorX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.doorX[Game.drawIndex] + 28
						        && Game.doorY[Game.drawIndex] <= Game.cameraY + Game.viewHeight
								&& Game.cameraY <= Game.doorY[Game.drawIndex] + 5) 
					    {
						    Game.relX = Game.doorX[Game.drawIndex] - Game.cameraX;
						    Game.relY = Game.doorY[Game.drawIndex] - Game.cameraY;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
						    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
						    Game.projX = Game.scaledX + Game.vanishX;
						    Game.projY = Game.scaledY + Game.vanishY;
						
						    g.drawImage(Game.doorImages[3], Game.projX + Game.cameraX, Game.projY + Game.cameraY,
								    Graphics.TOP | Graphics.LEFT);
						    
						    if (Game.doorState[Game.drawIndex] == 1)
						    {
						    	g.drawImage(Game.doorImages[1], Game.projX + Game.cameraX + 5, Game.projY + Game.cameraY + 10,
								        Graphics.TOP | Graphics.LEFT);
						        g.drawImage(Game.doorImages[1], Game.projX + Game.cameraX + 46, Game.projY + Game.cameraY + 10,
							    	    Graphics.TOP | Graphics.LEFT);
						    }
							else if (Game.doorState[Game.drawIndex] == 2)
						    {
						    	g.drawImage(Game.doorImages[2], Game.projX + Game.cameraX + 5, Game.projY + Game.cameraY + 10,
								        Graphics.TOP | Graphics.LEFT);
						        g.drawImage(Game.doorImages[2], Game.projX + Game.cameraX + 46, Game.projY + Game.cameraY + 10,
							    	    Graphics.TOP | Graphics.LEFT);
						    }
					    }
					}
			    	
				    // for medkit
				    for (Game.drawIndex = 0; Game.drawIndex < Game.itemCount; Game.drawIndex++)
				    {
					    if (Game.itemX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.itemX[Game.drawIndex]
					    		&& Game.itemY[Game.drawIndex] <= Game.cameraY + Game.viewHeight
							    && Game.cameraY <= Game.itemY[Game.drawIndex])
					    {
						    Game.relX = Game.itemX[Game.drawIndex] - Game.cameraX;
						    Game.relY = Game.itemY[Game.drawIndex] - Game.cameraY;
						    Game.offsetX = Game.relX - Game.vanishX;
						    Game.offsetY = Game.relY - Game.vanishY;
						    Game.scaledX = Game.raisedTileSize * Game.offsetX / Game.tileSize;
						    Game.scaledY = Game.raisedTileSize * Game.offsetY / Game.tileSize;
						    Game.projX = Game.scaledX + Game.vanishX;
						    Game.projY = Game.scaledY + Game.vanishY;
						    if (Game.itemType[0] == 1)
							    g.drawImage(Game.itemImages[2], Game.projX + Game.cameraX, Game.projY + Game.cameraY, Graphics.TOP
									    | Graphics.LEFT);
						    else if (Game.itemType[0] == 2)
							    g.drawImage(Game.itemImages[3], Game.projX + Game.cameraX, Game.projY + Game.cameraY,
									    Graphics.TOP | Graphics.LEFT);
						    else
						    	g.drawImage(Game.itemImages[8], Game.projX + Game.cameraX, Game.projY + Game.cameraY,
									    Graphics.TOP | Graphics.LEFT);
					    }
				    }
			    } // end isometric
			    else // ===== Flat mode =====
			    {
			    	// draw blocks
					for (Game.drawIndex = 0; Game.drawIndex < Game.blockCount; Game.drawIndex++) 
					{
					    if (Game.blockX[Game.drawIndex] <= Game.cameraX + Game.viewWidth && Game.cameraX <= Game.blockX[Game.drawIndex] + 24
						        && Game.cameraY <= Game.blockY[Game.drawIndex] + 24
								&& Game.blockY[Game.drawIndex] <= Game.cameraY + Game.viewHeight) 
					    	g.drawImage(Game.blockImage, Game.blockX[Game.drawIndex], Game.blockY[Game.drawIndex], Graphics.TOP
									    | Graphics.LEFT);
					}
					
					// Flat mode uses a slightly different order: platforms before sparks and
					// decals last.
					Game.drawEnemies(g);
					Game.drawPlayer(g);
					Game.drawBullets(g);
					Game.drawPlatforms(g);
					Game.drawSparks(g);
					Game.drawCrates(g);
					Game.drawTraps(g);
					Game.drawEffects(g);
					Game.drawParticles(g);
					Game.drawForeground(g);
					Game.drawDecals(g);
				}
				
				// ===== Revert the camera =====
				g.translate(-g.getTranslateX(), -g.getTranslateY());

				// ===== Animated pickup icon =====
				
			    if (Game.pickupState == 1)
			    {
			    	g.drawImage(Game.pickupIcon, Game.pickupIconX, Game.pickupIconY, Graphics.TOP | Graphics.HCENTER);
				    // Eases the icon toward (40, screenHeight - 10) by a quarter of the remaining
				    // distance each frame. Subtraction binds tighter than >>, so this is (x - 40)
				    // >> 2; from x = 120 it moves 80 >> 2 = 20 to 100, then 85, 74, and so on.
				    Game.pickupIconX -= Game.pickupIconX - 40 >> 2;
				    Game.pickupIconY -= Game.pickupIconY - (screenHeight - 10) >> 2;
				    
				    // With quarter steps the gap never reaches exactly zero, so the flight ends
				    // once both gaps are under 8 px. Setting hudDirty makes the HUD below repaint
				    // and show the icon in its slot.
				    if (Game.pickupIconX - 40 < 8 && Game.pickupIconY - (screenHeight - 10) < 8)
				    {
				    	Game.pickupState = 2;
					    Game.hudDirty = true;
				    }
			    }
			    
			    // ball icons
			    for (Game.drawIndex = 0; Game.drawIndex < Game.ballCount; Game.drawIndex++)
			    {
			    	if (Game.ballState[Game.drawIndex] == 1)
			    	{
				    	g.drawImage(Game.ballIcon, Game.ballScreenX[Game.drawIndex], Game.ballScreenY[Game.drawIndex], Graphics.TOP | Graphics.HCENTER);
				        // Same easing as the pickup icon but by half the remaining distance, so
				        // the flight is faster. From x = 100 the gap 80 >> 1 = 40 gives 60, then
				        // 40, then 30.
				        Game.ballScreenX[Game.drawIndex] -= Game.ballScreenX[Game.drawIndex] - 20 >> 1;
				        Game.ballScreenY[Game.drawIndex] -= Game.ballScreenY[Game.drawIndex] - (screenHeight - 10) >> 1;
				        
				        if (Game.ballScreenX[Game.drawIndex] - 20 < 8 && Game.ballScreenY[Game.drawIndex] - screenHeight + 10 < 8)
				        {
				        	Game.ballState[Game.drawIndex] = 2;
				    	    Game.hudDirty = true;
				    	    // Only one ball can land per frame. The loop stops at the first
				    	    // arrival, so balls after it are neither drawn nor moved until the
				    	    // next paint.
				    	    break;
				        }
			    	}
			    	else if (Game.ballState[Game.drawIndex] == 3)
			    	{
			    		g.drawImage(Game.ballIcon, Game.ballScreenX[Game.drawIndex], Game.ballScreenY[Game.drawIndex], Graphics.TOP | Graphics.HCENTER);
				        // State 3 flies the icon toward the player's screen position, which is
				        // world minus camera, aimed 20 px above playerY.
				        Game.ballScreenX[Game.drawIndex] -= Game.ballScreenX[Game.drawIndex] - (Game.playerX - Game.cameraX) >> 1;
				        Game.ballScreenY[Game.drawIndex] -= Game.ballScreenY[Game.drawIndex] - (Game.playerY - Game.cameraY - 20) >> 1;
				        
				        if (Game.ballScreenX[Game.drawIndex] - (Game.playerX - Game.cameraX) < 8
				        		&& Game.ballScreenY[Game.drawIndex] - (Game.playerY - Game.cameraY - 20) < 8)
				        {
				        	// On arrival the ball goes back into world coordinates, 23 px above
				        	// the player.
				        	Game.ballState[Game.drawIndex] = 4;
				        	Game.ballX[Game.drawIndex] = Game.playerX;
				            Game.ballY[Game.drawIndex] = Game.playerY - 23;
				    	    Game.hudDirty = true;
				    	    break;
				        }
			    	}
			    }
			    
			    // ===== Draw enerygy bar =====

			    if (Game.maxEnergy != 0)
			    {
			    	g.setColor(0x6d4900);
			    	g.drawRect(5, 5, 1 + (Game.maxEnergy << 1), 6);
			    	g.setColor(Game.energyColor);            
			    	g.fillRect(6, 6, Game.energy << 1, 5);
			    	g.setColor(0x241100);
			    	// The empty part starts where the filled part ends and covers the rest up to
			    	// maxEnergy.
			    	g.fillRect(6 + (Game.energy << 1), 6, (Game.maxEnergy - Game.energy) << 1, 5);
			    }
			    
			    // ===== Render HUD =====
			    
			    if (Game.hudDirty)
			    {
			    	// The HUD strip is repainted only when something set hudDirty. The flag is
			    	// cleared first, and the clip limits the drawing to the 21 px strip.
			    	Game.hudDirty = false;
				    g.setClip(0, Game.hudY, Game.viewWidth, 21);
					    
				    g.drawImage(Game.hudImages[0], 0, Game.hudY + 1, Graphics.TOP | Graphics.LEFT);
				    g.drawImage(Game.hudImages[1], Game.viewWidth, Game.hudY + 1, Graphics.TOP | Graphics.RIGHT);
				    g.setColor(0x4b30);
				    g.drawLine(60, Game.hudY + 1, Game.viewWidth - 60, Game.hudY + 1);
				    g.setColor(0x422d);
				    g.drawLine(60, screenHeight, Game.viewWidth - 60, screenHeight);
				    g.setColor(0x0);
				    g.fillRect(60, Game.hudY + 2, Game.viewWidth - 120, 18);
				    String mess = new StringBuffer().append(Game.score).toString();
				    Midlet.drawText(g, mess, Game.viewWidth - 32, Game.hudY + 6, 0);
				    if (Game.hasPickup)
					    g.drawImage(Game.pickupIcon, 42, screenHeight - 12, Graphics.TOP
							    | Graphics.LEFT);
				    // A heldBall of -1 means no ball is held, and it is checked before it is used
				    // as an index.
				    if (Game.heldBall != -1)
					    if (Game.ballState[Game.heldBall] == 2)
						    g.drawImage(Game.ballIcon, 23, screenHeight - 15, Graphics.TOP
								    | Graphics.LEFT);
			    } // end HUD
			    
			    // ===== Show saving icon =====
			    
	            if (Game.saveBlink != 0)
				{
				    g.setClip(0, Game.hudY, Game.viewWidth, 21);
				    // The save icon alternates every 5 frames, a period of 10, for as long as
				    // saveBlink is nonzero. It keeps the HUD clip.
				    if (Game.saveBlink % 10 > 4)
					    g.drawImage(Game.hudImages[2], screenWidth - 3, screenHeight - 1,
							    Graphics.RIGHT | Graphics.BOTTOM);
				    else
					    g.drawImage(Game.hudImages[3], screenWidth - 3, screenHeight - 1,
							    Graphics.RIGHT | Graphics.BOTTOM);
				}
	            break; // end main game
		    
		    case 2: // Options
	            OptionsMenu.render(g);
	            break;
		    case 3: // Menu
			    // Clear screen and draw menu elements
	    		// ===== Fill with black background =====
	    		g.translate(-g.getTranslateX(), -g.getTranslateY());
	    		
	    		g.setColor(0x0);
	    		// Fills are one pixel larger than the screen in both directions.
	    		g.setClip(0, 0, screenWidth + 1, screenHeight + 1);
	    		g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
	    		
	    		// draw team logo
	    	    g.drawImage(ResourceManager.teamLogo, centerX, centerY,
	    			    Graphics.HCENTER | Graphics.VCENTER);
	    		// title (logo)
	    		g.drawImage(ResourceManager.titleImage, screenWidth / 2, screenHeight / 12,
	    			    Graphics.TOP | Graphics.HCENTER);
	    		g.drawImage(ResourceManager.imageFrames[0],
	    		            centerX - 40 - ResourceManager.reserved2,
	    		            ResourceManager.buttonY + 2,
	    		            Graphics.TOP | Graphics.RIGHT);
	    		g.drawImage(ResourceManager.imageFrames[1],
	    		            centerX + 40 + ResourceManager.reserved2,
	    		            ResourceManager.buttonY + 2,
	    		            Graphics.TOP | Graphics.LEFT);

	    		// paint the middle item
	    		g.setClip(centerX - 30, ResourceManager.buttonY - 15, 60, 40);
	    		// When stateId is 0 only the item text is drawn. Otherwise its label is drawn as
	    		// well, 15 px higher.
	    		if (ResourceManager.stateId == 0)
	    		    Midlet.drawText(g, ResourceManager.menuTable[ResourceManager.menuIndex][ResourceManager.screenWidth], 
	    		    		centerX + ResourceManager.cacheSize,
	    			        ResourceManager.buttonY, 2);
	    		else
	    		{
	    		    Midlet.drawText(g, ResourceManager.menuTable[ResourceManager.menuIndex][ResourceManager.screenWidth], centerX,
	    			        ResourceManager.buttonY - 15, 2);
	    		    Midlet.drawText(g, ResourceManager.menuLabels[ResourceManager.screenHeight], 
	    		    		centerX + ResourceManager.cacheSize,
	    			        ResourceManager.buttonY, 2);
	    		}
	    		break;
			case 4: // Loading
				// ===== Fill with black background =====
				g.translate(-g.getTranslateX(), -g.getTranslateY());

				g.setColor(0x0);
				g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
				Midlet.drawText(g, LoadStatus.loadingText, centerX - 52, LoadStatus.barOffset, 0);
	    				
				g.setColor(0x6d4900);
				g.drawRect(centerX - 52, centerY - 5, 103, 10);
				g.setColor(0x241100);
				g.fillRect(centerX - 51, centerY - 4, 102, 9);
				g.setColor(0xb69224);
				// progress is a width in pixels; the track inside the outline is 102 px wide.
				g.fillRect(centerX - 50, centerY - 3, LoadStatus.progress, 7);
				break;
		    
		    case 5: // Benchmark
		    	// ===== Fill with white background =====
		    	g.translate(-g.getTranslateX(), -g.getTranslateY());

		    	g.setColor(0xffffff);
		    	g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
		    	g.drawImage(Benchmark.buffer, centerX, Benchmark.centerX, Graphics.HCENTER | Graphics.VCENTER);
		    	break;
		    
		    case 6: // Win screen
	    		// ===== Fill with black background =====
	    		g.translate(-g.getTranslateX(), -g.getTranslateY());
	    		g.setClip(0, 0, screenWidth +  1, screenHeight + 1);
	    		g.setColor(0x0);
	    		g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
	    		
	    		g.drawImage(ImageLoader.enemyImage, centerX, screenHeight * 14 / 15,
	    				Graphics.BOTTOM | Graphics.HCENTER);
	    		g.drawImage(ImageLoader.characterImage, centerX, screenHeight / 15,
	    		        Graphics.TOP | Graphics.HCENTER);
	    		g.drawImage(ImageLoader.arrowImage, screenWidth - 25 + ImageLoader.reserved,
	    				screenHeight - 15, Graphics.TOP | Graphics.LEFT);
	    		if (ImageLoader.isSpecial)
	    		{
	    			Midlet.drawText(g, "Chúc mừng!", centerX, screenHeight
	    					/ 15 + ImageLoader.characterImage.getHeight() + 35, 2);
	    			Midlet.drawText(g, "Bạn đã",
	    					centerX, screenHeight
	    					/ 15 + ImageLoader.characterImage.getHeight() + 50, 2);
	    			Midlet.drawText(g, "hoàn thành trò chơi!", centerX, screenHeight
	    					/ 15 + ImageLoader.characterImage.getHeight() + 65, 2);
	    		}
	    		// playTime is shown as minutes and seconds.
	    		Midlet.drawText(g, (Game.playTime / 60L) + " phút " + (Game.playTime % 60L) + " giây", centerX, screenHeight
	    				/ 15 + ImageLoader.characterImage.getHeight() + 10, 2);
		    	break;
		    
		    case 7: // Help screen
		    	HelpScreen.render(g);
		    	break;
		    
		    case 8: // Die state
		    	// ===== Fill with black background =====
		    	g.translate(-g.getTranslateX(), -g.getTranslateY());
		    	
		    	// The screen is cleared in world coordinates so the player can be drawn at its
		    	// world position. The translation is then reset so the text is placed in screen
		    	// coordinates.
		    	g.translate(-Game.cameraX, -Game.cameraY);
		    	g.setColor(0x0);
		    	g.setClip(Game.cameraX, Game.cameraY, screenWidth + 1, screenHeight + 1);
		    	g.fillRect(Game.cameraX, Game.cameraY, screenWidth + 1, screenHeight + 1);
		    	Game.drawPlayer(g);
		    	g.translate(-g.getTranslateX(), -g.getTranslateY());
		    	Midlet.drawText(g, "GAME OVER", centerX, gameOverY, 2);
		    	break;
		    
		    case 9:
		    	Game.drawOverviewScreen(g);
		    	break;
		    
		    default:
		    	break;
		}

	}
}
