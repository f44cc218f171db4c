/*
 * Drives the plug-in through the stub Server by feeding it console-style lines and checking the
 * text the stub prints for broadcasts, console commands and flying changes. JUnit builds a new
 * instance per test, so each test starts with a fresh server where alice has already joined. Steps
 * run by the scheduler thread arrive late, so tests that depend on them poll the captured output
 * with waitFor before asserting.
 */
package dornerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class dornerix_2Test {

	ByteArrayOutputStream out=new ByteArrayOutputStream();
	Server server;

	dornerix_2Test() throws Exception {
		server=new Server(new PrintStream(out,true));
		server.line("join alice");
	}

	void waitFor(String text) throws Exception {
		// Polls at most 200 times at 50 ms each, about ten seconds; the assertion after the loop
		// then fails with the whole output as its message if the text never came.
		for (int i=0; i<200 && !out.toString().contains(text); i++) {
			Thread.sleep(50);
		}
		assertTrue(out.toString().contains(text),out.toString());
	}

	Matcher match(String regex,String text) {
		Matcher m=Pattern.compile(regex).matcher(text);
		assertTrue(m.matches(),text);
		return m;
	}

	void assertWithin(int min,int max,String value) {
		int n=Integer.parseInt(value);
		assertTrue(n>=min && n<=max,value);
	}

	@Test
	void treasureHuntRunsFiveStepsAndRestarts() throws Exception {
		server.line("join bob");
		server.line("alice /treasure");
		waitFor("broadcast 2\n");
		server.line("alice /treasure");
		waitFor("flying");
		String all=out.toString();
		// Each "broadcast N" line collapses to its digit and every other line to nothing, so
		// "1212345" means the first hunt reached step 2, then the second /treasure started again
		// at 1 and ran through 5.
		assertEquals("1212345",all.replaceAll("(?s)broadcast (\\d)\n|[^\n]*\n","$1"));
		// Keeps only the restarted hunt, from its last step-1 broadcast on.
		String hunt=all.substring(all.lastIndexOf("broadcast 1\n"));
		Matcher m=match("(?s).*new treasure pos: (-?\\d+) (\\d+) (-?\\d+)\n.*\\{id:(diamond|gold_ingot|iron_ingot),Count:(\\d+),.*",hunt);
		int x=Integer.parseInt(m.group(1));
		int y=Integer.parseInt(m.group(2));
		int z=Integer.parseInt(m.group(3));
		assertWithin(-512,512,m.group(1));
		assertWithin(40,50,m.group(2));
		assertWithin(-512,512,m.group(3));
		assertWithin(16,64,m.group(5));
		String at=x+" "+y+" "+z;
		// The box bounds come from the treasure position: at 10 45 -3 the fill runs from 8 44 -5
		// to 12 47 -1.
		assertEquals("broadcast 1\ncommand gamemode 3 @a\ncommand tp @p "+at+"\nbroadcast new treasure pos: "+at+"\n"
				+"broadcast 2\ncommand fill "+(x-2)+" "+(y-1)+" "+(z-2)+" "+(x+2)+" "+(y+2)+" "+(z+2)+" stone 0 hollow\n"
				+"broadcast treasure room made at: "+at+"\nbroadcast 3\n"
				+"command setblock "+at+" chest 0 destroy {Items:[{id:"+m.group(4)+",Count:"+m.group(5)+",Slot:0}]}\n"
				+"broadcast treasure chest made at: "+at+"\n"
				+"command give @p written_book 1 0 {title:\"Treasure Map\",author:\"Anonymous\",pages:[\"{ Treasure coordinates: \n"
				+x+", "+y+", "+z+". } \" ]}\n"
				+"broadcast 4\ncommand gamemode 1 @a\ncommand tp @p "+x+" 200 "+z+"\nbroadcast 5\nbob flying false\n",hunt);
	}

	@Test
	void rndposMovesThePlayerAndStopsFlying() throws Exception {
		server.line("alice /rndpos");
		// The backreferences \1 and \2 require the broadcast to repeat the teleport's x and z.
		Matcher m=match("command gamemode 1 @a\ncommand tp @p (-?\\d+) 200 (-?\\d+)\n"
				+"broadcast you new position is: \\1 200 \\2\nalice flying false\n",out.toString());
		assertWithin(-512,512,m.group(1));
		assertWithin(-512,512,m.group(2));
	}

	@Test
	void gamestartSetsSpawnDifficultyAndSurvival() throws Exception {
		server.line("alice /gamestart");
		assertEquals("command spawnpoint @a\ncommand difficulty normal\ncommand gamemode 0 @a\n",out.toString());
	}
}
