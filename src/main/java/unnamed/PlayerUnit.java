/*
 * Drives the player character. handleKey turns key codes into a numeric state and a held action.
 * updateState advances that state once per game update: walking effects, firing, reloading, a
 * melee pause and a two-phase animation. updateMovement turns the walking states into 3-pixel
 * steps checked against tile collisions, scrolling the view in mode 0. The paint methods run each
 * frame to move and draw shots, apply their damage and play the hit and explosion animations the
 * shots start. Ammunition, slots, scroll offsets and pause flags live on level, and enemies,
 * players and map layers live on Game.instance.world, so most methods read and rewrite that shared
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerUnit extends Sprite
{
	/**
	 * What the player is holding down: 1 to 4 for the movement keys, 5 for the action key with
	 * ammo, and 0 after release. State 0 uses 5 to restart firing once the weapon delay has
	 * passed.
	 */
	private int heldAction;
	/**
	 * Pixels a straight shot travels per frame, and also the divisor that turns a shot's
	 * start-to-target distance into a step count.
	 */
	private int shotSpeed = 7;
	private int shotSteps;
	/**
	 * One shared set of five particles for pellet shots (sprite kind 4), so the scatter drawn in
	 * paintShots follows whichever pellet slot is processed.
	 */
	private int[][] trailPoints = new int[5][2];
	private int[][] trailVelocity = new int[5][2];
	/**
	 * Explosion positions per aim direction (8) and point (5), filled when a pellet shot ends and
	 * drawn by paintExplosions.
	 */
	private int[][][] explosionPoints = new int[8][5][2];
	/**
	 * Offsets per aim direction 0 to 7 for five points, with the middle one always {0,0}. They are
	 * used both as particle spread and as the explosion layout around the impact.
	 */
	private int[][][] spreadPattern = new int[][][] {{{ -40,10},{ -20,5},{0,0},{20,5},{40,10}},{{ -30,-15},{ -15,-10},{0,0},{5,20},{0,40}},{{ -10,-40},{ -5,-20},{0,0},{ -5,20},{ -10,40}},{{0,-40},{10,-20},{0,0},{ -10,20},{ -20,40}},{{ -40,-10},{ -20,-5},{0,0},{20,-5},{40,-10}},{{40,20},{20,10},{0,0},{ -20,-10},{ -40,-20}},{{10,-40},{5,-20},{0,0},{5,20},{10,40}},{{30,-15},{15,-10},{0,0},{ -5,20},{0,40}}};
	
	public PlayerUnit() {
		//Defaults
		variant = 0;
		shotOffsets = new int[][] {
			{5, -25},
			{14, -18},
			{10, -10},
			{15, -7},
			{ -2, 0},
			{ -16, -8},
			{ -10, -10},
			{ -10, -16}
		};
		
		// Slot i of the 100 shot arrays is in flight while trailLife[i] > -1; -1 marks it free,
		// and paintShots sets slots back to -1 when they end.
		trailLife = new int[100];
		for (int i = 0; i < trailLife.length; i++) {
			trailLife[i] = -1;
		}
		trailPos = new int[100][2];
		startPos = new int[100][2];
		targetPos = new int[100][2];
		frameCount = new int[100];
		directionIndex = new int[100];
		// Twenty ground-effect records written by the walking states; effectIndex cycles through
		// them.
		effectTypes = new int[20];
		effectX = new int[20];
		effectY = new int[20];
		effectTimer = new int[20];
		spriteKinds = new int[100];
	}
	
	/**
	 * While reloading (state 9), in state 7 or while paused, every key is ignored, except that a
	 * release (1000) still clears heldAction. Otherwise the paired codes move or act, 49 and 51
	 * select slots, and 48 reloads or flips the toggle on special tile 11.
	 */
	public final void handleKey(int whichkey) {	
		//Movement
		if (state != 9 && !level.paused && state != 7) {
			switch(whichkey) {	
				case -1:
				case 50:
					// Facing 0 to 3 is up, down, left, right, and updateMovement turns states 1 to
					// 4 into motion in the same order.
					state = 1; heldAction = 1; facing = 0;
					break;
				case -2:
				case 56:
					state = 2; heldAction = 2; facing = 1;
					break;
				case -3:
				case 52:
					state = 3; heldAction = 3; facing = 2;
					break;
				case -4:
				case 54:
					state = 4; heldAction = 4; facing = 3;
					break;
				case -5:
				case 53:
					// On tile kinds 155, 169 or 215 the action key only raises the world's fire
					// flags, with no item swap or attack.
					if (Game.instance.world.onSpecialTile && 
						(level.tileKind == 155 ||
						level.tileKind == 169 ||
						level.tileKind == 215)) {
						Game.instance.world.fireReady = true;
						Game.instance.world.firing = true;
					}
					else if (Game.instance.world.itemUnderfoot) {
						//Swap item
						int where = level.itemAt(posX, posY);
						Item item = (Item)level.itemList.elementAt(where);
						// For a different kind, slot and ground item exchange contents. The slot's
						// limits come from the tables for the new kind, and the item stays on the
						// ground holding the old slot contents.
						if (item.kind != level.slotType[level.currentSlot]) {
							//Slot Swap
							int t = level.slotType[level.currentSlot];
							int a = level.slotAmount[level.currentSlot];
							int e = level.slotExtra[level.currentSlot];
							level.slotType[level.currentSlot] = item.kind;
							level.slotAmount[level.currentSlot] = item.amount;
							level.slotExtra[level.currentSlot] = item.extra;
							level.slotMax[level.currentSlot] = level.slotMaxTable[item.kind];
							level.slotCap[level.currentSlot] = level.slotCapTable[item.kind];
							item.kind = t; item.amount = a; item.extra = e;
						}
						else {
							// For the same kind, the stacks merge and the item is removed.
							// Anything above the limits is lost: max 6, amount 4 and item amount 5
							// give 6.
							level.slotAmount[level.currentSlot] += item.amount;
							if (level.slotAmount[level.currentSlot] > level.slotMax[level.currentSlot]) {
								level.slotAmount[level.currentSlot] = level.slotMax[level.currentSlot];
							}
							level.slotExtra[level.currentSlot] += item.extra;
							if (level.slotExtra[level.currentSlot] > level.slotCap[level.currentSlot]) {
								level.slotExtra[level.currentSlot] = level.slotCap[level.currentSlot];
							}
							level.itemList.removeElementAt(where);
						}
					}
					else {
						//Check for attack
						boolean attack = false;
						// Melee hits the first living enemy in a box that reaches 30 pixels toward
						// the facing side and 20 elsewhere. That enemy takes 100 damage, and the
						// break stops further hits.
						int f = facing;
						int cx = posX;
						int cy = posY;
						if (Game.instance.world.enemies != null) {
							for (int i = 0; i < Game.instance.world.enemies.size(); i++) {
								Enemy e = (Enemy)Game.instance.world.enemies.elementAt(i);
								if (e.health > 0) {
									if (f == 0) {
										if ((e.x > cx - 20 && e.x < cx + 20) && 
											(e.y > cy - 30 && e.y < cy + 20)) {
											e.damage(100); 
											attack = true;
											break;
										}
									} else if (f == 1) {
										if ((e.x > cx - 20 && e.x < cx + 20) &&
											(e.y < cy + 30 && e.y > cy - 20)) {
											e.damage(100);
											attack = true;
											break;
										}
									} else if (f == 2) {
										if ((e.x > cx - 30 && e.x < cx + 20) && 
											(e.y < cy + 30 && e.y > cy - 30)) {
											e.damage(100);
											attack = true;
											break;
										}
									} else if (f == 3) {
										if ((e.x < cx + 30 && e.x > cx - 20) &&
											(e.y < cy + 30 && e.y > cy - 30)) {
											e.damage(100);
											attack = true;
											break;
										}
									}
								}
							}
						}
						
						// A melee hit blocks input through level.paused; state 10 counts the pause
						// down and clears it.
						if (attack) {
							state = 10;
							level.paused = true;
						} 
						else if (level.slotAmount[level.currentSlot] > 0) {
							heldAction = 5;
							// Weapon type 1 enters the attack state at once. Types 2 and 3 wait
							// until tick reaches the slot's frame delay; otherwise state 0 starts
							// firing later because heldAction is 5.
							if (level.weaponType() == 1 ||
								((level.weaponType() == 2 || level.weaponType() == 3) && tick >= frameDelays[level.slotType[level.currentSlot]])) {
								
								state = 5;
							}
							// Aim is rebuilt from scratch: aimAt is fed the first player on tile
							// kind 126, otherwise every enemy with its health.
							level.resetAim();
							if (level.tileKind == 126) {
								level.aimAt(posX, posY, facing, Game.instance.world.players[0].x, Game.instance.world.players[0].y, 1);
							}
							else {	
								if (Game.instance.world.enemies != null) {
									for (int i = 0; i < Game.instance.world.enemies.size(); i++) {
										Enemy e = (Enemy)Game.instance.world.enemies.elementAt(i);
										level.aimAt(posX, posY, facing, e.x, e.y, e.health);
									}
								}
							}
							
							if (level.aimDirection != -1) {
								lastDir = level.aimDirection;
							} else {
								// Without a target, facing maps to the eight-way direction used by
								// shots (up 0, right 2, down 4, left 6), matching the moves in
								// paintShots.
								if (facing == 0) lastDir = 0;
								else if (facing == 1) lastDir = 4;
								else if (facing == 2) lastDir = 6;
								else if (facing == 3) lastDir = 2;
							}
						}
					}
					
					// Read on every action press, including item swaps and special tiles, and
					// later passed to fireAt.
					aimed = level.aimedFlag;
					break;
				case 49:
					level.selectSlot(49);
					break;
				case 48:
					//Special tile?
					if (Game.instance.world.onSpecialTile && Game.instance.world.specialId == 11) {
						// On special tile 11 this key only flips level.toggled and returns, so no
						// reload starts.
						level.toggled = !level.toggled;
						Game.instance.world.players[0].frame = 4;
						return;
					}
					//Reload if not full and ammo left
					if (level.slotAmount[level.currentSlot] < level.slotMax[level.currentSlot] && level.slotExtra[level.currentSlot] > 0) {
						state = 9; break;
					}
					break;
				case 51:
					level.selectSlot(51);
					break;
				// A release keeps state 5 so the current attack can finish; updateState drops to
				// idle once heldAction is 0 and isAttackFinished holds.
				case 1000: //Key released
					Game.instance.world.fireReady = false;
					if (state != 5) 
						state = 0;
					heldAction = 0; 
					
					break;
			}
			return;
		}
		
		//Stop the stepping
		if (whichkey == 1000) {
			heldAction = 0;
		}
	}
	
	/**
	 * Runs once per game update. tick counts updates since the last shot, so frameDelays works as
	 * a fire interval: a delay of 5 fires on every fifth update while the key is held.
	 */
	public final void updateState() {
		++tick;
		switch(state) {
			case 0:
  				//Idle animations
				if (level.slotAmount[level.currentSlot] == 0 && level.slotExtra[level.currentSlot] > 0) {
					// An empty slot with reserve left starts reloading automatically.
					state = 9;
					break;
				}
				
				// tileHere is set by updateCollisionFlags during movement.
				if ((tileHere == 2 || level.tileKind <= 116)) {
					playAnim(16+facing);
					level.recovering = true;
				}
				else {
					//Standing
					playAnim(facing);
					level.recovering = false;
				}
				
				if(heldAction == 5) {
					if (tick >= frameDelays[level.slotType[level.currentSlot]]) {
						state = 5;
					}
				}
				break;
			case 1:
  				level.recovering = false;
				playAnim(4);
				
				// Each walking state records at most one ground effect per update, with a
				// 30-update timer. Types 0 to 7 combine the direction with the kindAt result, and
				// the horizontal ones sit 2 pixels higher.
				if (hitTest.kindAt() == 4) {
					effectTypes[effectIndex] = 0;
					effectX[effectIndex] = posX;
					effectY[effectIndex] = posY;
					effectTimer[effectIndex] = 30;
					effectIndex++;
				}
				else if (hitTest.kindAt() == 10) {
					effectTypes[effectIndex] = 1;
					effectX[effectIndex] = posX;
					effectY[effectIndex] = posY;
					effectTimer[effectIndex] = 30;
					effectIndex++;
				}
				break;
			case 2:
  				level.recovering = false;
				playAnim(5);
				if (hitTest.kindAt() == 4) {
					effectTypes[effectIndex] = 2;
					effectX[effectIndex] = posX;
					effectY[effectIndex] = posY;
					effectTimer[effectIndex] = 30;
					effectIndex++;
				}
				else if (hitTest.kindAt() == 10) {
					effectTypes[effectIndex] = 3;
					effectX[effectIndex] = posX;
					effectY[effectIndex] = posY;
					effectTimer[effectIndex] = 30;
					effectIndex++;
				}
				break;
			case 3:
  				level.recovering = false;
				playAnim(6);
				if (hitTest.kindAt() == 1) {
					effectTypes[effectIndex] = 4;
					effectX[effectIndex] = posX;
					effectY[effectIndex] = posY-2;
					effectTimer[effectIndex] = 30;
					effectIndex++;
				}
				else if (hitTest.kindAt() == 7) {
					effectTypes[effectIndex] = 5;
					effectX[effectIndex] = posX;
					effectY[effectIndex] = posY-2;
					effectTimer[effectIndex] = 30;
					effectIndex++;
				}
				break;
			case 4:
  				level.recovering = false;
				playAnim(7);
				if (hitTest.kindAt() == 1) {
					effectTypes[effectIndex] = 6;
					effectX[effectIndex] = posX;
					effectY[effectIndex] = posY-2;
					effectTimer[effectIndex] = 30;
					effectIndex++;
				}
				else if (hitTest.kindAt() == 7) {
					effectTypes[effectIndex] = 7;
					effectX[effectIndex] = posX;
					effectY[effectIndex] = posY-2;
					effectTimer[effectIndex] = 30;
					effectIndex++;
				}
				break;
			case 5:
  				level.recovering = false;
				//Attacking
				if (level.weaponType() == 1) {
					playAnim(8+lastDir);
				}
				else if (level.weaponType() == 4) {
					playAnim(facing);
					
					if (isAttackFinished()) {
						if (level.needsReload()) {
							state = 9;
						}
						else {
							state = 0;
						}
					}
				}
				
				// Firing resets tick, so the next shot waits another full frame delay. Weapon
				// types 3 and 4 skip the reload check here.
				if (tick >= frameDelays[level.slotType[level.currentSlot]]) {
					fireAt(level.slotType[level.currentSlot], aimed);
					tick = 0;
					level.shotFired = true;
					
					if (level.weaponType() != 3 && level.weaponType() != 4) {
						if (level.needsReload()) {
							state = 9;
						}
					}
				}
				
				//Stop if key released and attack finished
				if (heldAction == 0 && isAttackFinished()) {
					// This can replace a reload chosen just above with state 0. State 0 then
					// restarts the reload on the next update if the slot is empty and reserve
					// remains.
					state = 0;
				}
				break;
			case 7:
  				level.recovering = false;
				// Plays 20+facing for shotLimitA updates, then 24+facing for shotLimitB updates,
				// then sets finished and shows a red flash. shotCount is not reset here.
				if (hitCount < shotLimitA) {
					playAnim(20+facing);
					hitCount++;
				} 
				else if (shotCount < shotLimitB) {
					playAnim(24+facing);
					shotCount++;
				}
				else {
					finished = true;
					hitCount = 0;
					shotLimitA = 0;
					Game.instance.screenFx.flash(0xFF0000, 0, 10, true, false);
					Game.instance.screenFx.visible = true;
				}
				break;
			case 9:
				level.recovering = false;
  				playAnim(facing);
				//Reload once the delay has elapsed
				++level.reloadTicks;
				// Reload takes reloadTime ticks for the weapon and tops the slot up from the reserve.
				// Example: max 6, amount 2, reserve 10 gives amount 6 and reserve 6.
				if (level.reloadTicks >= level.reloadTime[level.slotType[level.currentSlot]]) {
					level.reloadTicks = 0;
					
					if (level.slotExtra[level.currentSlot] > level.slotMax[level.currentSlot] - level.slotAmount[level.currentSlot]) {
						level.slotExtra[level.currentSlot] -= level.slotMax[level.currentSlot] - level.slotAmount[level.currentSlot];
						level.slotAmount[level.currentSlot] = level.slotMax[level.currentSlot];
					}
					else if (level.slotExtra[level.currentSlot] > 0) {
						// When the reserve is equal to or smaller than the gap, all of it moves
						// in: max 6, amount 2 and reserve 3 give amount 5 and reserve 0.
						level.slotAmount[level.currentSlot] += level.slotExtra[level.currentSlot];
						level.slotExtra[level.currentSlot] = 0;
					}
					state = 0;
				}
				break;
			case 10:	
  				level.recovering = false;
  				// pauseTimer is restored to pauseTimerMax on release, so every melee hit pauses
  				// for the same length.
  				--level.pauseTimer;
				if (level.pauseTimer <= 0) {
					state = 0;
					level.paused = false;
					level.pauseTimer = level.pauseTimerMax;
				}
				break;
			default:
				break;
		}
		
		// Keeps tick far below the int limit.
		if (tick > 100000000) tick = 0;
		// Because the wrap is at length-1, entries 0 to 18 are written and the last entry is never
		// filled.
		if (effectIndex >= (effectTypes.length-1)) effectIndex = 0;
		
		Game.instance.screenFx.update();
		
		//Collision with item
		int t = level.itemAt(posX, posY);
		if (t > -1) {
			Item item = (Item)level.itemList.elementAt(t);
			// Kinds 14-16 are picked up on contact. Because of the early return, itemUnderfoot keeps
			// its previous value for that frame, and the same happens for kind 17.
			if (item.kind == 14 || item.kind == 15 || item.kind == 16) {
				level.removeItem(t);
				return;
			}
			if (item.kind == 17) {
				return;
			}
			
			Game.instance.world.itemUnderfoot = true;
		}
		else {
			Game.instance.world.itemUnderfoot = false;
		}
	}
	
	/**
	 * Walking states give a 3-pixel step on one axis. The loop moves one pixel at a time and
	 * rereads the collision flags before each, so movement halts as soon as a probe reaches a tile
	 * of value 1. The do-while also runs once when idle, which refreshes the flags.
	 */
	public final void updateMovement() {
		switch (state) {
			case 1:
				moveMy = -3;moveMx = 0;
				break;
			case 2:
				moveMy = 3;moveMx = 0;
				break;
			case 3:
				moveMx = -3;moveMy = 0;
				break;
			case 4:
				moveMx = 3;moveMy = 0;
				break;
			default:
				moveMx = 0;moveMy = 0;
				break;
		}
		
		int i, j;
		i = Math.abs(moveMx);j = Math.abs(moveMy);
		//Pixel by pixel movement
		if (level.mode == 1) {
			// Mode 1 moves the player without touching the scroll offsets.
			do {
				updateCollisionFlags();
				if (moveMy < 0 && j > 0) {
					if (tileUp != 1) {
						--posY;
					}
				}
				else if (moveMy > 0 && j > 0) {
					if (tileDown != 1) {
						++posY;
					}
				}
				else if (moveMx < 0 && i > 0) {
					if (tileLeft != 1) {
						--posX;
					}
				}
				else if (moveMx > 0 && i > 0) {
					if (tileRight != 1) {
						++posX;
					}
				}
				if (i > 0) --i;
				if (j > 0) --j;
			} while(i > 0 || j > 0);
		}
		else if (level.mode == 0) {
			// Mode 0 keeps the player near the centre of a 240x320 view. The player moves alone
			// until 120 px from the left or 160 px from the top of the view, then player and view
			// move together up to the map edge, and after that the player can walk to within 12 px
			// of the view border.
			do {
				updateCollisionFlags();
				if (moveMy < 0 && j > 0) {
					if (tileUp != 1) {
						if ((posY-level.scrollY) > 160) {
							--posY;
						}
						else if (level.scrollY > 0) {
							// Scrolling up is limited per tile kind: kind 120 stops at 1128, 123
							// at 1056, 129 at 864, and kinds above 139 scroll to 0. Once scrolling
							// stops, the player keeps walking up to the top edge of the view.
							if (level.tileKind == 120 && level.scrollY > 1128) {
								--posY; --level.scrollY;
							}
							else if (level.tileKind == 123 && level.scrollY > 1056) {
								--posY; --level.scrollY;
							}
							else if (level.tileKind == 129 && level.scrollY > 864) {
								--posY; --level.scrollY;
							}
							else if (level.tileKind > 139) {
								--posY; --level.scrollY;
							}
							else if ((posY-level.scrollY) > 0) {
								--posY;
							}
						}
						else {
							if (posY > 12) {
								--posY;
							}
						}
					}
				}
				else if (moveMy > 0 && j > 0) {
					if (tileDown != 1) {
						if ((posY-level.scrollY) < 160) {
							++posY;
						}
						else if (level.scrollY < (Game.instance.world.mapHeight-320)) {
							++posY; ++level.scrollY;
						}
						else {
							if (posY < (320+level.scrollY-12)) {
								++posY;
							}
						}
					}
				}
				else if (moveMx < 0 && i > 0) {
					if (tileLeft != 1) {
						if ((posX - level.scrollX) > 120) {
							--posX;
						}
						else if (level.scrollX > 0) {
							--posX; --level.scrollX;
						}
						else {
							if (posX > 12) {
								--posX;
							}
						}
					}
				}
				else if (moveMx > 0 && i > 0) {
					if (tileRight != 1) {
						// For example, with scrollX 0, posX 120 and mapWidth 480, posX - scrollX
						// is not below 120 and scrollX is under 240, so both increase and the
						// player stays at screen x 120.
						if ((posX - level.scrollX) < 120) {	
							++posX;
						} else if (level.scrollX < (Game.instance.world.mapWidth-240)) {
							++posX; ++level.scrollX;
						}
						else {
							if (posX < (240+level.scrollX-12)) {
								++posX;
							}
						}
					}
				}
				if (i > 0) --i;
				if (j > 0) --j;
			} while(i > 0 || j > 0);
		}
	}
	
	/**
	 * Reads the last map layer in 24-pixel cells and returns 0 when tileKind is 117 or less, the
	 * layers are absent or the cell is outside the grid. For example, (50, 100) is row 4, column
	 * 2. Integer division truncates toward zero, so y from -23 to -1 still reads row 0.
	 */
	private byte tileAt(int x, int y) { 
		byte br = 0;
		if (level.tileKind > 117) {
			int row = y / 24;
			int col = x / 24;
			if (Game.instance.world.mapLayers != null && row >= 0 && row < Game.instance.world.mapLayers[0].length && col >= 0 && col < Game.instance.world.mapLayers[0][0].length)
			br = Game.instance.world.mapLayers[Game.instance.world.mapLayers.length-1][row][col];
		}
		return br;
	}
	
	/**
	 * Probes 8 pixels above and below, 4 pixels to each side, and the cell underfoot.
	 */
	private void updateCollisionFlags() {
		tileUp = tileAt(posX, posY-8);
		tileDown = tileAt(posX, posY+8);
		tileLeft = tileAt(posX-4, posY);
		tileRight = tileAt(posX+4, posY);
		tileHere = tileAt(posX, posY);
	}
	
	/**
	 * Advances every live shot slot, draws it, frees it when it leaves the view or hits, and on
	 * arrival starts the hit or explosion animation. Clearing shooting at arrival stops processing
	 * of every slot.
	 */
	public final void paintShots(Graphics r) {
		if (shooting) {
			//Move shots	
			for (int i = 0; i < trailLife.length; i++) {
				if (trailLife[i] > -1) {
					
					// Particle positions are seeded from the shot position on a pellet shot's
					// first frame.
					if (spriteKinds[i] == 4 && frameCount[i] == 0) {
						for (int p= 0; p < 5; p++) {
							trailPoints[p][0] = trailPos[i][0];
							trailPoints[p][1] = trailPos[i][1];
						}
					}
				
					// The step count is the longer axis distance divided by shotSpeed, at least 1.
					// For example, start (0,0) and target (70,35) give e 10, f 5 and 10 steps,
					// moving (7,3) per frame.
					int e = (targetPos[i][0] - startPos[i][0]) / shotSpeed;
					int f = (targetPos[i][1] - startPos[i][1]) / shotSpeed;
					shotSteps = Math.abs(e) > Math.abs(f) ? Math.abs(e) : Math.abs(f);
					if (shotSteps == 0) shotSteps = 1;
					
					// trailLife 0 is a straight shot along the aim direction at shotSpeed that
					// ignores the target. Its particles get a velocity of 70 along that axis plus
					// the spread offsets.
					if (trailLife[i] == 0) {	
						if (directionIndex[i] == 0) {
							trailPos[i][1] -= shotSpeed;
							for (int p= 0; p < 5; p++) {
								trailVelocity[p][0] = spreadPattern[0][p][0];
								trailVelocity[p][1] = -(shotSpeed*10)+spreadPattern[0][p][1];
							}
						}
						else if (directionIndex[i] == 4) {
							trailPos[i][1] += shotSpeed;
							for (int p= 0; p < 5; p++) {
								trailVelocity[p][0] = spreadPattern[4][p][0];
								trailVelocity[p][1] = (shotSpeed*10)+spreadPattern[4][p][1];
							}
						}
						else if (directionIndex[i] == 6) {
							trailPos[i][0] -= shotSpeed;
							for (int p= 0; p < 5; p++) {
								trailVelocity[p][0] = -(shotSpeed*10)+spreadPattern[6][p][0];
								trailVelocity[p][1] = spreadPattern[6][p][1];
							}
						}
						else if (directionIndex[i] == 2) {
							trailPos[i][0] += shotSpeed;
							for (int p= 0; p < 5; p++) {
								trailVelocity[p][0] = (shotSpeed*10)+spreadPattern[2][p][0];
								trailVelocity[p][1] = spreadPattern[2][p][1];
							}
						}
					}
					else {		
						trailPos[i][0] += (targetPos[i][0] - startPos[i][0]) / shotSteps;
						trailPos[i][1] += (targetPos[i][1] - startPos[i][1]) / shotSteps;
						for (int p= 0; p < 5; p++) {
							// Particle velocity is ten times the per-frame shot step plus the
							// spread, divided by shotSteps when applied. For pellets shotSteps is
							// 10, so particles drift with the shot plus a tenth of the spread.
							trailVelocity[p][0] = ((targetPos[i][0] - startPos[i][0]) / shotSteps) * 10 + spreadPattern[directionIndex[shotIndex]][p][0];
							trailVelocity[p][1] = ((targetPos[i][1] - startPos[i][1]) / shotSteps) * 10 + spreadPattern[directionIndex[shotIndex]][p][1];
						}
					}
					
					// Pellet shots last 10 frames whatever the distance, and this also sets the
					// particle divisor used below.
					if (spriteKinds[i] == 4) shotSteps = 10;
					if (spriteKinds[i] != 4) {
						//Set direction for sprite
						sprites[spriteKinds[i]][directionIndex[shotIndex]].setDirection(directionIndex[i]);
						//Paint shot
						sprites[spriteKinds[i]][directionIndex[shotIndex]].setX(trailPos[i][0] - level.scrollX);
						sprites[spriteKinds[i]][directionIndex[shotIndex]].setY(trailPos[i][1] - level.scrollY);
						sprites[spriteKinds[i]][directionIndex[shotIndex]].paint(r);
						sprites[spriteKinds[i]][directionIndex[shotIndex]].update();
					}
					else {
						r.setColor(0x000000);
						for (int p= 0; p < 5; p++) {
							r.fillRect(trailPoints[p][0] - level.scrollX, trailPoints[p][1] - level.scrollY, 2, 2);
							trailPoints[p][0] += trailVelocity[p][0] / shotSteps;
							trailPoints[p][1] += trailVelocity[p][1] / shotSteps;
						}
					}
					
					// A shot that leaves the 240x320 view is freed.
					if (trailPos[i][0]-level.scrollX < 0 || trailPos[i][0]-level.scrollX > 240 ||
						trailPos[i][1]-level.scrollY < 0 || trailPos[i][1]-level.scrollY > 320) {
						trailLife[i] = -1;
					}
					
					//Check if shot hit enemy
					if (Game.instance.world.enemies != null) {
						for (int ip = 0; ip < Game.instance.world.enemies.size(); ip++) {
							Enemy enemy = (Enemy)Game.instance.world.enemies.elementAt(ip);
							// The shot hit box spans 10 px either side of the enemy and from 30
							// above to 10 below. Damage uses the weapon in the current slot, and
							// only the first living enemy hit takes damage each frame.
							if ((trailPos[i][0] > enemy.x - 10 && trailPos[i][0] < enemy.x + 10) &&
								(trailPos[i][1] > enemy.y - 30 && trailPos[i][1] < enemy.y + 10)) {
								//Force trail to end
								if (spriteKinds[i] == 5 || spriteKinds[i] == 3) {
									trailLife[i] = -1;
									trailPos[shotIndex][0] = targetPos[shotIndex][0];
									trailPos[shotIndex][1] = targetPos[shotIndex][1];
									hitActive = true;
									hitAnim.setFrame(0);
									frameCount[shotIndex] = 0;
									shooting = false;
								}
								
								if (enemy.health > 0) {
									enemy.damage(level.damageTable[level.slotType[level.currentSlot]]);
									trailLife[i] = -1;
									break;
								}
							}
						}
					}
					
					//Start hit animation when the shot arrives
					if (spriteKinds[i] == 5 || spriteKinds[i] == 3) {
						// Kinds 5 and 3 burst at the target after shotSteps frames even without
						// touching an enemy, and the hit animation then deals area damage.
						++frameCount[shotIndex];
						if (frameCount[shotIndex] == shotSteps) {
							trailLife[i] = -1;
							trailPos[shotIndex][0] = targetPos[shotIndex][0];
							trailPos[shotIndex][1] = targetPos[shotIndex][1];
							hitActive = true;
							hitAnim.setFrame(0);
							frameCount[shotIndex] = 0;
							shooting = false;
						}
					}
					else if (spriteKinds[i] == 4) {
						//Animate explosions
						++frameCount[shotIndex];
						// When a pellet ends, five explosion points are laid out from the spread
						// pattern around the shot position. The particle arrays are replaced so
						// the next pellet starts from zero.
						if (frameCount[shotIndex] == shotSteps) {
							trailLife[i] = -1;
							
							for (int ip = 0; ip < explosionPoints[directionIndex[shotIndex]].length; ip++) {
								explosionPoints[directionIndex[shotIndex]][ip][0] = spreadPattern[directionIndex[shotIndex]][ip][0] + trailPos[shotIndex][0];
								explosionPoints[directionIndex[shotIndex]][ip][1] = spreadPattern[directionIndex[shotIndex]][ip][1] + trailPos[shotIndex][1];
							}
							explodeActive = true;
							trailPoints = new int[5][2];
							trailVelocity = new int[5][2];
							explodeAnim.setFrame(0);
							frameCount[shotIndex] = 0;
							shooting = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Plays the hit animation at hitX, hitY. On its last frame every living enemy within 30 px on
	 * both axes takes the current weapon's damage, unlike shots, which stop at the first enemy.
	 */
	public final void paintHitEffect(Graphics r) {		
		if (hitActive) {
			hitAnim.setX(hitX-level.scrollX); hitAnim.setY(hitY-level.scrollY);
			hitAnim.paint(r); hitAnim.update();
			if (hitAnim.getFrame() == hitAnim.getFrameCount()-1) {
				
				if (Game.instance.world.enemies != null) {
					for (int i = 0; i < Game.instance.world.enemies.size(); i++) {
						Enemy e = (Enemy)Game.instance.world.enemies.elementAt(i);
						//Check if enemies hit
						if ((hitX > e.x - 30 && hitX < e.x + 30) &&
							(hitY > e.y - 30 && hitY < e.y + 30)) {
							if (e.health > 0) {
								e.damage(level.damageTable[level.slotType[level.currentSlot]]);
							}
						}
					}
				}
				
				hitAnim.setFrame(0);
				hitActive = false;
			}
		}
	}
	
	/**
	 * Draws the same explosion frame at each of the five points, advances the animation once per
	 * call and stops on the last frame. No damage is dealt here.
	 */
	public final void paintExplosions(Graphics r) {
		if (explodeActive) {
			
			for (int i = 0; i < explosionPoints[0].length; i++) {
				explodeAnim.setX(explosionPoints[directionIndex[shotIndex]][i][0]-level.scrollX); explodeAnim.setY(explosionPoints[directionIndex[shotIndex]][i][1] - level.scrollY);
				explodeAnim.paint(r);
			}
			
			explodeAnim.update();
			if (explodeAnim.getFrame() == explodeAnim.getFrameCount()-1) {
				explodeActive = false;
			}
		}
	}
}
