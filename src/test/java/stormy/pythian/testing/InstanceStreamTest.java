/*
 * Checks that instances pass through a Trident stream built on the inherited topology: each test
 * wires a source into copy, launches, then compares what comes out. The sources are a feeder
 * spout, a DRPC stream and a FixedInstanceSpout, and the last test drives FixedInstanceSpout by
 * hand to check its replay and ack counting.
 */
package stormy.pythian.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;
import backtype.storm.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import storm.trident.Stream;
import storm.trident.operation.BaseFunction;
import storm.trident.operation.TridentCollector;
import storm.trident.tuple.TridentTuple;

import stormy.pythian.model.instance.Instance;

public class InstanceStreamTest extends TridentIntegrationTest {

private static final Instance A = new Instance(1, 2);
private static final Instance B = new Instance(3);

/* Stands for the component under test: emits each value it gets as the new field */
static class Copy extends BaseFunction {
	@Override
	public void execute (TridentTuple tuple, TridentCollector collector) {
		collector.emit(new Values(tuple.get(0)));
	}
}

private static Stream copy (Stream stream, String field) {
	// Only the named field is passed to Copy, so it sits at index 0 there; the copy is appended as
	// NEW_INSTANCE_FIELD.
	return stream.each(new Fields(field), new Copy(), new Fields("NEW_INSTANCE_FIELD"));
}

@Test
public void collectsFedInstances () {
	InstanceFeederSpout spout = new InstanceFeederSpout();
	InstanceCollector collector = new InstanceCollector();
	collector.collect(copy(topology.newStream("feeder", spout), "INSTANCE_FIELD"));
	launch();
	// An empty feed goes first, and the assertion below still expects only A and B.
	spout.feed();
	spout.feed(A, B);
	long deadline = System.currentTimeMillis() + 10000;
	// Polls for up to ten seconds because the feeder gives no completion signal; a shortfall then
	// fails the assertion.
	while (collector.getCollected().size() < 2 && System.currentTimeMillis() < deadline) {
		Utils.sleep(10);
	}
	assertEquals(Arrays.asList(A, B), collector.getCollected());
}

@Test
public void answersDrpc () {
	copy(topology.newDRPCStream("copy", localDRPC), "args").project(new Fields("NEW_INSTANCE_FIELD"));
	launch();
	// The DRPC argument is copied and projected alone, giving one tuple holding x.
	assertEquals("[[\"x\"]]", localDRPC.execute("copy", "x"));
}

@Test
public void waitsForFixedInstances () {
	FixedInstanceSpout spout = new FixedInstanceSpout(A, B);
	InstanceCollector collector = new InstanceCollector();
	collector.collect(copy(topology.newStream("fixed", spout), "INSTANCE_FIELD"));
	launchAndWait(spout);
	assertEquals(Arrays.asList(A, B), collector.getCollected());
}

@Test
public void replaysUnackedBatchAndCountsItOnce () {
	FixedInstanceSpout spout = new FixedInstanceSpout(A, B);
	final List<Object> emitted = new ArrayList<>();
	TridentCollector recorder = new TridentCollector() {
		public void emit (List<Object> values) {
			emitted.add(values.get(0));
		}
		public void reportError (Throwable error) {
		}
	};
	spout.emitBatch(1, recorder);
	// The same batch id finds its pending list, so A and B are emitted again rather than nothing.
	spout.emitBatch(1, recorder);
	assertFalse(spout.allInstancesProcessed());
	spout.ack(1);
	// The second ack finds no pending batch, so the count stays at 2, equal to the two instances.
	spout.ack(1);
	assertEquals(Arrays.asList(A, B, A, B), emitted);
	assertTrue(spout.allInstancesProcessed());
}

}
