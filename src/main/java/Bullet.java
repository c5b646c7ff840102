/**
 * Moves a pooled projectile with the screen scroll each frame, draws it 10 px below its y and
 * retires it after 40 active frames or when it touches the player, where touching raises
 * MainCanvas.health by one up to a cap of 5; fire centres the sprite on the given x with its
 * bottom edge at y, pins the left edge to 0 or screenWidth - width when the given x falls below 0
 * or above screenWidth - width, and restarts age at 0.
 */
public class Bullet extends Collider {

	public int slot; //子弹编号

	public int width, height; //大小
	
	public int x, y; //坐标
	
	public int age; //年龄

	public boolean active; //是否在画面内

	public MainCanvas game;

	public SpriteImage sprite;

	public Bullet(MainCanvas g, SpriteImage im) {

		slot = -1;

		age = 0;

		active = false;

		game = g;

		sprite = im;

		width = sprite.getWidth();

		height = sprite.getHeight();

		active = false;

	}

	//更新
	public void update() {

		if (active) {
			
			x += GameConfig.frameDx; //x坐标
			
			y += GameConfig.frameDy; //y坐标
			
			age++;
			
			if (age > 40) { //超过时效 注销
				
				active = false;
			
			} else { //否则继续
				
				checkHit(); //检测是否打中角色
				
				game.drawSprite(x, y + 10, width, height, 0, 0, sprite, true); //绘制子弹
			
			}
			
		}

	}

	//检测是否打中角色
	public void checkHit() {
		
		if(overlaps(GameConfig.playerX, GameConfig.playerY, GameConfig.playerWidths[0], GameConfig.playerHeights[0], x, y, width, height)) {
			
			active = false;
			
			if(MainCanvas.health>=5) {
				
				return;
			
			}
			
			MainCanvas.health++;
		
		}
		
	}

	//子弹发射
	public void fire(int x, int y, int num) {
		
		slot = num;

		this.x = x - width/2;
		
		this.y = y - height;
		
		if (x < 0)
			
		{
			
			this.x = 0;
		
		}else if(x > MainCanvas.screenWidth - width){
			
			this.x = MainCanvas.screenWidth - width;
		
		}

		active = true;
		
		age = 0;
	
	}

}
