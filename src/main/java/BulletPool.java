/**
 * Keeps three reusable Bullet objects: fire starts the first inactive one at the given point,
 * tagging it with a slot from randomInRange(0, 2), and drops the shot when all three are active,
 * while update advances every bullet each frame.
 */
public class BulletPool {

	public static int randomValue;
	
	public Bullet bullets[]; //弹丸列表格
	
	public int count; //数量
	
	public MainCanvas game;
	
	public BulletPool(MainCanvas g, SpriteImage im) {
		
		randomValue = -1;
		
		game = g;
		
		init(im);
	
	}

	//初始化函数
	public void init(SpriteImage im) {

		count = 3;

		//生成三个子弹
		bullets = new Bullet[count];

		for (int i = 0; i < count; ++i) {

			bullets[i] = new Bullet(game, im);
		
		}
		
	}
	
	//发射子弹函数
	public void fire(int x, int y) {
		
		//生成一个随机数
		randomValue = game.randomInRange(0, 2); 
		
		for (int i = 0; i < count; ++i) {

			//如果有子弹不作用，开始运行
			if (!bullets[i].active) {

				bullets[i].fire(x, y, randomValue);
				
				break;
			
			}
		
		}
		
	}

	//更新函数，更新列表里的子弹
	public void update() {
		
		for (int i = 0; i < count; ++i) {
			
			bullets[i].update();
		
		}
		
	}

}
