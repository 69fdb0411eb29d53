/*
 * These tests drive the game into the other-titles catalog and check that row digits move
 * CatalogRecords through its records and labels. They also check that a launch which waits for the
 * catalog returns once its attempts run out.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import game.net.AppManager;
import game.net.CatalogRecords;
import game.net.SelectionCanvas;

public class CatalogTest {
	private Phone phone;

	@After
	public void close() {
		phone.close();
	}

	/** Opens the hidden menu with a key, then picks a row by its digit. */
	private void pick(char row) {
		phone.press(Phone.FIRE, row);
	}

	@Test
	public void otherTitlesShowEachRecordHandOnAChoiceAndEndAfterTheLast() throws Exception {
		phone = Phone.startGame();
		phone.toTitle(0);
		// The presses go from the title to the menu, back to the exit question, select to the
		// other-titles question, and then its ok key to the catalog.
		phone.press(Phone.FIRE, Phone.SOFT_RIGHT, Phone.FIRE, Phone.SOFT_LEFT);
		Phone.waitFor("the catalog", () -> phone.current() instanceof SelectionCanvas);
		CatalogRecords source = (CatalogRecords) AppManager.recordSource;

		pick('1');
		assertEquals(1, source.chosenRecord.id);
		assertEquals(1, source.chosenLabel);
		pick('3');
		pick('2');
		assertEquals(2, source.chosenRecord.id);
		assertEquals(2, source.chosenLabel);
		pick('3');
		pick('3');
		Phone.waitFor("the MIDlet to end", phone::ended);
	}

	@Test
	public void aWaitingLaunchReturnsWhenItsAttemptsRunOutAndTheNextStartsOver() throws Exception {
		phone = Phone.startGame();
		// The launch runs on its own thread because it waits until the catalog is done.
		Thread launch = new Thread(() -> SelectionCanvas.launch(0, 2, false));
		launch.start();
		Phone.waitFor("the catalog", () -> phone.current() instanceof SelectionCanvas);
		pick('3');
		assertTrue(launch.isAlive());
		pick('3');
		launch.join(5000);
		assertFalse(launch.isAlive());
		// After the launch ends, the record source has started again from record 1.
		assertEquals(1, AppManager.recordSource.getRecord(0).id);
	}
}
