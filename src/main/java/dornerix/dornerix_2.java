/*
 * Runs a timed treasure hunt on a Bukkit server by sending vanilla commands through the console.
 * The "treasure" command starts the clock task, which runs one step each second. It picks a random
 * underground point and teleports there, builds a hollow stone room around it, and places a filled
 * chest along with a book giving its coordinates. It then lifts the player to height 200 above the
 * spot and turns off flying for the last player who joined. The treasure fields carry the position
 * from step 1 into the later steps.
 */
package dornerix;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class dornerix_2 extends JavaPlugin implements Listener {

	/**
	 * Holds the name of the most recent player to join; step 5 looks the player up by this name
	 * and skips the step if that player is not found.
	 */
	String playername="";
	/**
	 * Written only by step 1 and read by steps 2 to 4, so those steps use whatever position the
	 * last step 1 chose.
	 */
	int treasurex=0;
	int treasurey=0;
	int treasurez=0;
	/**
	 * Used as the bound for x and z, so positions fall between -512 and 512.
	 */
	final int treasuremaxdistance=512;
	final int treasuremaxdepth=40;
	final int treasuremindepth=50;
	
	int clockcounter=0;
	int clockstate=0;
	int clockmaxcount=5;	
	
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		
		getServer().getScheduler().scheduleSyncRepeatingTask(this,new clock(this),0,20);
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent evt) {
		playername=evt.getPlayer().getName();
	}
	
	/**
	 * Runs once per second (20 ticks) on the server thread. While clockstate is above 0, each tick
	 * runs the next step (1 to 5), and tick 6 sets it back to idle.
	 */
	private class clock implements Runnable {
		dornerix_2 plugin;
		
		public clock(dornerix_2 plugin) {
			this.plugin=plugin;
		}
		
		@Override
		public void run() {
			if (plugin.clockstate>0) {
				plugin.clockcounter++;
				if (plugin.clockcounter>plugin.clockmaxcount) {
					plugin.clockcounter=0;
					plugin.clockstate=0;
				} else {
					plugin.getServer().broadcastMessage(""+plugin.clockcounter);
					switch (plugin.clockcounter){
					case 1: //generate new treasure pos
						plugin.newtreasurepos();
						break;
					case 2:
						plugin.treasureroom();
						break;
					case 3:
						plugin.treasurechest();
						break;
					case 4:
						plugin.gotosurface();
						break;
					case 5:
						Player player=plugin.getServer().getPlayer(plugin.playername);
						if (player!=null) player.setFlying(false);
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args){
		// Null when the console sends the command, which is why setFlying is guarded.
		Player player=getServer().getPlayer(sender.getName());		
		switch (cmd.getName()){
		case "rndpos":
			rndpos();
	        if (player!=null) player.setFlying(false);
			break;
		case "treasure":
			clockstart();
			break;
		case "gamestart":
			gamestart();
			break;
		}
		return true;
    }
	
	private void clockstart() {
		// With the counter reset to 0, the next tick runs step 1, so calling this during a
		// sequence starts it over.
		clockstate=1;
		clockcounter=0;
	}
	
	private void runCommand(String cmd) {
		getServer().dispatchCommand(getServer().getConsoleSender(), cmd);
	}
	
	private int rand(int min,int max) {
		// Rounding gives the end values half the weight of the others; for example, rand(1,3)
		// turns 1 plus [0,2) into 1 for [1,1.5), 2 for [1.5,2.5) and 3 for [2.5,3).
		return (int) Math.round(min+(Math.random()*(max-min)));
	}
	
	private void rndpos() {
		runCommand("gamemode 1 @a");
		int d=treasuremaxdistance;
		int tx=rand(-d,d);				
		int ty=200;				
		int tz=rand(-d,d);				
		runCommand("tp @p "+tx+" "+ty+" "+tz);		
		getServer().broadcastMessage("you new position is: "+tx+" "+ty+" "+tz);
	}
	
	private void newtreasurepos() {
		runCommand("gamemode 3 @a");
		int d=treasuremaxdistance;				
		treasurex=rand(-d,d);				
		// Called as rand(40,50), so y falls between 40 and 50 inclusive.
		treasurey=rand(treasuremaxdepth,treasuremindepth);				
		treasurez=rand(-d,d);				
		runCommand("tp @p "+treasurex+" "+treasurey+" "+treasurez);
		getServer().broadcastMessage("new treasure pos: "+treasurex+" "+treasurey+" "+treasurez);
	}

	private void treasureroom() {
		int tx=treasurex;
		int ty=treasurey;
		int tz=treasurez;
		
		int offset=2;

		int bx1=tx-offset;
		int bx2=tx+offset;
		int bz1=tz-offset;
		int bz2=tz+offset;
		// For a treasure at y 45, the box spans y 44 to 47 and x, z ±2: a 5x4x5 shell whose air
		// interior holds the chest placed at y 45 in step 3.
		int by1=ty-1;
		int by2=ty+offset;
		
		runCommand("fill "+bx1+" "+by1+" "+bz1+" "+bx2+" "+by2+" "+bz2+" stone 0 hollow");	
		getServer().broadcastMessage("treasure room made at: "+tx+" "+ty+" "+tz);		
	}
	
	private void gamestart() {
		runCommand("spawnpoint @a");
		runCommand("difficulty normal");
		runCommand("gamemode 0 @a");
	}
	
	private void treasurechest()	{	
		
			int tx=treasurex;
			int ty=treasurey;
			int tz=treasurez;
			
			// The chest holds a single stack of 16 to 64 items of the chosen material, in slot 0.
			String material="chest 0 destroy {Items:[{id:"+rndbonus()+",Count:"+rand(16,64)+",Slot:0}]}";			
			runCommand("setblock "+tx+" "+ty+" "+tz+" "+material);
					
				getServer().broadcastMessage("treasure chest made at: "+tx+" "+ty+" "+tz);
				String booktxt="Treasure coordinates: \n"+tx+", "+ty+", "+tz+". ";
				String cmd="give @p written_book 1 0 "+			
						"{title:\"Treasure Map\",author:\"Anonymous\","+
						"pages:[\"{ "+booktxt+"} \" "+ "]}"						
						;				
				runCommand(cmd);	
	}
	
	private String rndbonus() {
		Material[] materials = new Material[43];
		materials[0]=Material.DIAMOND;
		materials[1]=Material.DIAMOND;
		materials[2]=Material.GOLD_INGOT;
		materials[3]=Material.IRON_INGOT;
		materials[4]=Material.IRON_INGOT;
		// rand(1,3) gives index 1, 2 or 3, which is diamond, gold ingot or iron ingot, with gold
		// drawn about half the time.
		return materials[rand(1,3)].name().toLowerCase();
	}
	
	private void gotosurface() {
		runCommand("gamemode 1 @a");
		int px=treasurex;
		int pz=treasurez;
		// Puts the player at y 200 directly above the treasure, in creative mode from the line
		// before.
		runCommand("tp @p "+px+" 200 "+pz);
	}
}
