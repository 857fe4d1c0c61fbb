/*
 * Checks two parts of the flow code. One part is FlowStateFactory's transitions from the terms
 * prompt. The other is FlowController, which runs a chain of flow definitions one after another.
 * Objects whose constructors need a running phone are made with Unsafe, so their fields hold
 * default values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FlowControllerTest {
	/** An object of a MIDlet class without running its constructor, which would need a running phone. */
	static Object blank(Class<?> type) throws Exception {
		// Unsafe.allocateInstance gives an object whose fields are zero or null, with no
		// constructor run.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		return ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(type);
	}

	@Test
	public void theStartFlowLeadsFromTheTermsToTheRestartOrTheErrorAndEndsAfterTheRestart() throws Exception {
		// With null arguments the factory still builds the transitions: terms output 10 leads to a
		// restart state, 11 leads to an error state, and restart output 101 ends the flow with
		// null.
		FlowStateFactory flow = new FlowStateFactory(null, null);
		ResultListener2 terms = (ResultListener2) blank(TermsPromptController.class);
		ResultListener2 restart = flow.nextState(terms, 10);
		assertTrue(restart instanceof ConnectionRestartFlowState);
		assertTrue(flow.nextState(terms, 11) instanceof ErrorFlowState);
		assertNull(flow.nextState(restart, 101));
		// Outputs that belong to the other state must throw IllegalArgumentException rather than
		// return a state.
		for (Object[] wrong : new Object[][] { { terms, 101 }, { restart, 10 } }) {
			try {
				flow.nextState((ResultListener2) wrong[0], (Integer) wrong[1]);
				fail("no transition for output " + wrong[1]);
			} catch (IllegalArgumentException expected) {
				// an output the state does not have
			}
		}
	}

	/** A flow definition of named states: each output of a state leads to the next name, the last to none. */
	static ImageScaler definition(List<String> entered, String... names) {
		return new ImageScaler() {
			public ResultListener2 createDefault() {
				return state(0);
			}

			public ResultListener2 nextState(ResultListener2 source, int output) {
				// The next state is looked up by the source's name, so any output moves on one
				// step; after the last name, state returns null.
				return state(Arrays.asList(names).indexOf(source.toString()) + 1);
			}

			ResultListener2 state(int i) {
				return i >= names.length ? null : new ResultListener2() {
					public void onResult(FlowController controller) {
						entered.add(names[i]);
					}

					public String toString() {
						return names[i];
					}
				};
			}
		};
	}

	@Test
	public void theControllerRunsTheDefinitionsInTurnAndReportsTheEndToTheMidlet() throws Exception {
		OnlineAlbum midlet = (OnlineAlbum) blank(OnlineAlbum.class);
		OnlineAlbum.busy = true; // the report then only sets pendingBack, showing no screen
		List<String> entered = new ArrayList<>();
		// Constructing the controller enters the first definition's default state, "a".
		FlowController controller = new FlowController(midlet, new ImageScaler[] { definition(entered, "a", "b"), definition(entered, "c") });
		assertEquals(Arrays.asList("a"), entered);
		controller.setState(1);
		assertEquals(Arrays.asList("a", "b"), entered);
		// The output 7 is arbitrary. "b" is the last name, so the first definition ends and the
		// controller enters the second one's default, "c".
		controller.setState(7);
		assertEquals(Arrays.asList("a", "b", "c"), entered);
		assertEquals(Boolean.FALSE, Phone.field(midlet, "pendingBack"));
		// Ending the last definition reports the end to the midlet, which sets pendingBack.
		controller.setState(0);
		assertEquals(Boolean.TRUE, Phone.field(midlet, "pendingBack"));
	}
}
