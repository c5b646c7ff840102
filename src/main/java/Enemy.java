/**
 * Runs one map enemy through four states that index its per-state sizes and frame counts: 0 idle,
 * 1 attacking, 2 hurt, 3 dying. reset places it from an event-layer cell; update shifts it by the
 * frame scroll and, only while idle, runs its behavior (0 patrols ledges and lunges at a nearby
 * level player, 1 and 2 wait and then fire Chain effects). step frees it once it is off screen,
 * draws and advances its state, and moves its effects. It changes the player through
 * MainCanvas.health and GameConfig.state, and writes tileValue back to its event cell when freed.
 */
public class Enemy extends Collider {

	
	public int x=0, y=0; //坐标
	public int state; //状态
	public int frame; //待命
	public int shootFrame; //射击
	public int hurtFrame; //受伤帧
	

	public int[] widths, heights, frameCounts; //大小,数量

	public SpriteImage idleSprite, attackSprite, hurtSprite, deathSprite, effectSprite; //待机 攻击 受伤 死亡 特效

	public MainCanvas game;

	public Chain[] effects;


	public int damage; //攻击力

	public static int moveSpeed = 5; //移动速度

	public int behavior = 0; //动作类型

	public int column, row; //列，行

	public int facing; //方向

	public int lives; //剩余余命

	public int tileValue = 0; //事件层恢复值

	public int stepCount= 0; //步数

	public int waitTimer=0; //等待计时器

	public int effectCount; //特效数量

	public boolean alive; //是否存在

	public boolean dropsItem = true; //是否掉落道具

	public boolean dying = false; //是否正在死亡

	public int attackCount = 0; //攻击次数

	public int pushOffset = 0; //攻击时的坐标偏移

	public int cooldown=0; //冷却时间
	
	public int pauseTimer=0; //暂停动画计时器

	public int hitCooldown=0; //无敌时间

	/**
	 * With no effects, effects stays null and effectCount stays 0, so updateEffects and
	 * spawnEffect loop over nothing.
	 */
	public Enemy(MainCanvas g, SpriteImage idleIm, SpriteImage attackIm,SpriteImage hurtIm, SpriteImage deathIm,int[] fc, int[] wd, int[] ht, int beh) {

		game = g;

		idleSprite = idleIm; //待命图
		
		attackSprite = attackIm; //攻击图
		
		hurtSprite = hurtIm; //受伤图
		
		deathSprite = deathIm; //死亡图
		
		
		frameCounts = fc; //张数

		widths = wd; //各个动作宽度

		heights = ht; //各个动作高度

		behavior = beh; //行动模式

		alive=false;

		// patrol and deactivate use the screen width and height as the right and bottom limits.
		rightBound = MainCanvas.screenWidth;
		bottomBound = MainCanvas.screenHeight;

	}

	public Enemy(MainCanvas g, SpriteImage idleIm, SpriteImage attackIm,SpriteImage hurtIm, SpriteImage deathIm, SpriteImage effIm, int[] fc, int[] wd, int[] ht, int beh, int effType) {

		game = g;

		idleSprite = idleIm;
		
		attackSprite = attackIm;
		
		hurtSprite = hurtIm;
		
		deathSprite = deathIm;
		
		effectSprite = effIm;
		
		frameCounts = fc;
		
		widths = wd;
		
		heights = ht;
		
		behavior = beh;

		alive = false;

		rightBound = MainCanvas.screenWidth;
		bottomBound = MainCanvas.screenHeight;

		//生成特效
		effectCount = 3;

		// Three Chain effects are reused; spawnEffect fires nothing when all three are active.
		effects = new Chain[effectCount];

		for (int i = 0; i < effectCount; ++i) {
			
			effects[i] = new Chain(g, effectSprite, effType);
		
		}

	}

	public void spawnEffect(int type) {
		
		// Effects start at the front edge (right edge facing right, left edge facing left), 5 px
		// above the enemy's top, and move 14 px per frame sideways; type carries the damage value
		// passed by animate.
		int efx=0,efy=1, dx=0, dy=0;

		if (facing == 0) {
			
			efx = x + widths[0]; //方向为右
			
			efy = y; //y坐标
			
			dx = 14; //向右飞行速度
		
		} else if(facing==1){
			efx = x;
			
			efy=y;
			
			dx = -14;
		
		}

		for (int i = 0; i < effectCount; ++i) {

			if (!effects[i].active) {
				
				effects[i].launch(efx, efy-5, type, dx, 0, 1);
				
				break;
			
			}
			
		}
		
	}

	public void updateEffects() {
		
		for (int i = 0; i < effectCount; ++i) {
			
			effects[i].update();
			
			// The player box is lifted by how much taller the current pose is than pose 0, keeping
			// its bottom fixed; e.g. heights 40 and 60 put the top at playerY - 20.
			effects[i].checkRectHit(GameConfig.playerX, GameConfig.playerY - (GameConfig.playerHeights[GameConfig.state] - GameConfig.playerHeights[0]),
							GameConfig.playerWidths[GameConfig.state],
							GameConfig.playerHeights[GameConfig.state]
							);
			
			effects[i].checkBounds();
			effects[i].render();
		
		}
		
	}
	//出现
	public void reset(int scx, int scy, int col, int row, int livs, int dmg, int tv, boolean drop) {
		
		column = col;
		
		this.row = row;
		
		lives = livs;
		
		damage = dmg;
		
		tileValue = tv;
		
		x = scx;
		
		// scy is the baseline the enemy stands on; frame, shootFrame, facing and cooldown keep
		// their previous values.
		y = scy - heights[0];
		
		state = 0;
		
		waitTimer = 0;
		
		attackCount = 0;
		
		dropsItem = drop;
		
		alive = true;
	
	}

	//更新
	public void update() {
		
		if(!alive) {
			
			return;
		
		}
		
		// The scroll shift applies in every state, so hurt and dying enemies stay fixed to the
		// map, while behavior AI below runs only when idle.
		x += GameConfig.frameDx;
		
		y += GameConfig.frameDy;

		if (cooldown > 0) {
			
			cooldown--;
		
		}

		if (state != 0) {
			
			return;
		
		}

		switch (behavior) {
		
			case 0: //匍匐移动 可以攻击

				patrol();
				
				break;
			
			case 1: //持续攻击
				
				updateAi(25);
				
				break;
			
			case 2: //远程发射器
				
				updateAi(25);
				
				break;

		}

	}
	//检测范围
	public void checkPlayerNear() {
		
		if(
			(state==0)
			&&(
				(GameConfig.playerY+GameConfig.playerHeights[0]) > (y+heights[0])-4
			 )
			&&(
				(GameConfig.playerY+GameConfig.playerHeights[0]) < (y+heights[0])+ 4
			)
		 ){
		
			if (facing == 0) {
				
				// The player counts as level when its feet are within 3 px of the enemy's feet;
				// facing right its left edge must lie between the enemy's centre and 16 px past
				// its right edge, e.g. x 100 and width 32 accept playerX 117 to 147.
				if (
					(x + widths[0]/2 < GameConfig.playerX)
					&&
					(x + widths[0]+16 > GameConfig.playerX)
				 ){
					
					state=1;
				
				}
				
			} else if(facing==1){
				
				if ((x + widths[0]/2 > GameConfig.playerX + GameConfig.playerWidths[0])&&(x + widths[0]-16 < GameConfig.playerX + GameConfig.playerWidths[0])) {
					
					state=1;
				
				}
				
			}
			
		}
		
	}
	
	public void patrol() {
		
		if (facing == 1) {
			
			// Screen x is turned into map pixels as view cell times cellSize minus view offset
			// plus x; the enemy steps only when the probe 3 px below its front foot is not free
			// (ground ahead) and the probe above it is free (no wall), else it turns.
			if (
				!isTileFree(GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX + x - moveSpeed,
				 GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY + y + heights[0] + 3)
				 && isTileFree(GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX+ x - moveSpeed,
						 GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY + y + heights[0] - 3)
			  ){
				
				if ((x - moveSpeed)>-(widths[0])) {
					
					x-=moveSpeed;
					
					checkPlayerNear();
				
				}else{
					
					facing = 0;
				
				}
				
			} else {
				
				facing = 0;
			
			}
			
		} else if (facing == 0) {
			
			if (
				!isTileFree(GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX + x + moveSpeed+widths[0],
						GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY + y + heights[0] + 3)
				 && isTileFree(
						 GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX + x + moveSpeed+widths[0],
						 GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY + y + heights[0] - 5)
			){
				
				if ((x + moveSpeed) < rightBound) {
					
					x += moveSpeed;
					
					checkPlayerNear();
				
				}else{
					
					facing=1;
				
				}
				
			} else {
				
				facing = 1;
			
			}
			
		}
		
	}

	public void updateAi(int waitTimerNum) {
		
		if (GameConfig.playerX < x) {
			
			facing = 1;
		
		} else if(GameConfig.playerX > x + widths[0]){
			
			facing = 0;
		
		}


		// On stage 2 the enemy attacks every 41 idle frames wherever the player is.
		if (MainCanvas.stage == 2) { //第2关时 等待40帧后攻击
			
			if (state == 0) {
				
				waitTimer++;

				if (waitTimer > 40) {
					
					state = 1;
					
					waitTimer = 0;
				
				}
				
			}
			
			return;
		
		}
		// waitTimer counts only frames with the player level and is not cleared when the player
		// leaves, so with 25 the 26th level frame overall starts the attack.
		if (
			(state==0)&&((GameConfig.playerY+GameConfig.playerHeights[0]) > (y+heights[0])-4)&&((GameConfig.playerY+GameConfig.playerHeights[0])< (y+heights[0])+ 4)){
			
			waitTimer++;
			
			if(waitTimer > waitTimerNum) {
				
				state=1;
				
				waitTimer=0;
			
			}
			
		}
		
	}

	public void die() {
		
		if(!alive) {
			
			return;
		
		}
		
		// A kill through die still plays the hurt pose, then goes to state 3 without the lives
		// check and without an item drop.
		dying = true;
		
		state = 2;
	
	}

	public void deactivate() {
		
		if(!alive) {
			
			return;
		
		}
		
		// Beyond a sprite width off screen (plus cellSize on the right), tileValue is written
		// back to the enemy's event cell and the enemy is freed.
		if ( (x < -widths[0]) || (x > rightBound+widths[0]+TileMap.cellSize)
			 || 
			 (y<-widths[0])||(y>bottomBound+widths[0]) 
			){
			
			TileMap.eventLayer[row][column] = (byte) tileValue;
			
			alive = false;
		
		}
	
	}

	public void step() {
		
		if (alive) {
			
			deactivate();
			
			animate();
		
		}

			// Effects keep moving and hitting after the enemy is freed, so shots already fired
			// finish.
			updateEffects();
		
	}

	public void animate() {
		
		if(!alive) {
			
			return;
		
		}
		
		boolean unmirrored = true;
		
		if (facing == 1) {
			
			unmirrored = false;
		
		}

		
		int offsetX = 0, offsetY;
		
		int width = widths[state];
		
		int page = 0;
		
		int height = heights[state];

		// A wider or taller pose stays aligned to the idle box: facing right its right edge stays
		// at x + widths[0], and its bottom always stays at y + heights[0].
		if (facing == 0) {
			
			offsetX = widths[state] - widths[0];
		
		}

		offsetY = heights[state] - heights[0];
		
		switch (state) {
		
			case 0: //待命
				
				game.drawSprite(x, y, width, height, widths[0] * frame, 0, idleSprite, unmirrored);
				
				frame ++;
				
				if (frame >= frameCounts[state]) {
					
					frame = 0;
				
				}
				
				break;
				
			case 1: //攻击
				
				game.drawSprite(x - offsetX, y - offsetY, width, height, width*shootFrame, 0, attackSprite, unmirrored);
				
				shootFrame += 1;
				
				if (shootFrame >= frameCounts[state]) {
					
					shootFrame=0;

					// Behavior 0 hits only when a full attack cycle ends, then turns around, goes
					// idle and removes the lunge offset.
					if (behavior == 0) {
						
						attackPlayer();
						
						shootFrame = 0;
						
						if (facing == 1) {
							
							facing = 0;
						
						} else {
							
							facing = 1;
						
						}
						
						state = 0;
						
						x -= pushOffset;
						
						pushOffset = 0;
					
					} else if(behavior == 1) {
						
						// Behavior 1 repeats the cycle, firing one effect after the first cycle
						// and going idle after the eighth; behavior 2 fires once per cycle and
						// goes idle at once.
						attackCount++;

						if (attackCount > 7) {
							
							attackCount = 0;
							
							shootFrame = 0;
							
							state = 0;
						
						} else if (attackCount == 1) {
							
							spawnEffect(damage);
						
						}
						
					} else if(behavior == 2) {
						
						attackCount = 0;
						
						shootFrame = 0;
						
						state = 0;

						spawnEffect(damage);
					
					}
					
				} else if(behavior==0){
					
					// Each attack frame the previous lunge is undone and recomputed so the front
					// edge overlaps the player by 8 px; e.g. facing right, playerX 200, x 150,
					// width 48 give pushOffset 10 and a right edge at 208.
					x -= pushOffset;
					
					if (unmirrored) {
						
						pushOffset = GameConfig.playerX - x - width + 8;
						
						x += pushOffset;
					
					} else {
						
						pushOffset = GameConfig.playerX + GameConfig.playerWidths[0] - x - 8;
						
						x += pushOffset;
					
					}
					
				}

				break;
				
			case 2: //受伤
				
				// Only the first hurt frame is drawn; hurtFrame times the pose, then pauseTimer
				// holds it four more frames.
				game.drawSprite(x - offsetX, y - offsetY, width, height, 0, 0, hurtSprite, unmirrored);
				
				hurtFrame += 1;

				if (hurtFrame >= frameCounts[state]) {
					
					pauseTimer++;

					if (pauseTimer > 3) {
						
						hurtFrame = 0;

						if (dying) {
							
							state = 3;
							
							break;
						
						} else if(lives > 0){
							
							cooldown = 8;
							
							state = 0;
							
							stepCount = 0;
						
						} else {
							
							state = 3;
						
						}
						
						pauseTimer=0;
					
					}
					
				}

				break;
				
			case 3:

				game.drawSprite(x - offsetX, y - offsetY, width, height, 0, 0, deathSprite, unmirrored);
				
				pauseTimer++;
				
				if (pauseTimer > 3) {
					
					state = 0;
					
					alive = false;


					if (dropsItem) {
						
						if (!dying) {

							//掉落道具
							GameScene.itemPool.fire(x+10, y+height);
						}
					
					}

					dying = false;
					
					dropsItem = true;

					if (MainCanvas.stage == 2) {
						
						TileMap.eventLayer[row][column]=(byte)tileValue;
					
					}
					
					pauseTimer=0;
				
				}

				break;

		}

	}

	public void attackPlayer() {
		
		if (!alive) {
			
			return;
		
		}
		
		// No damage is dealt while the player is invulnerable. A hit sets the player's state 13 and
		// hitCooldown 8.
		if (GameConfig.cooldown > 0) {
			
			return;
		
		}


		if (facing == 0) {
			
			// Facing right, the enemy box skips its first 20 px and both boxes lose 10 px of
			// height; facing left, the box is 20 px narrower and uses the full idle and player
			// heights.
			if (
				overlaps(
					x + 20,
					y, 
					widths[state] - 20,
					heights[state] - 10,
					GameConfig.playerX,
					GameConfig.playerY, 
					GameConfig.playerWidths[0], 
					GameConfig.playerHeights[0] - 10
				)
			 ){
				
				MainCanvas.health -= damage;
				
				GameConfig.state = 13;
				
				hitCooldown = 8;
			
			}
			
		} else if(facing==1){
			
			if (overlaps(x,y,widths[state] -20 , heights[0], GameConfig.playerX, GameConfig.playerY, GameConfig.playerWidths[0], GameConfig.playerHeights[0])) {
				
				MainCanvas.health -= damage;
				
				GameConfig.state = 13;
				
				hitCooldown = 8;
			
			}
			
		}
		
	}

}
