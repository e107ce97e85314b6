package stormy.pythian.testing;

import backtype.storm.task.TopologyContext;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import storm.trident.operation.TridentCollector;
import storm.trident.spout.IBatchSpout;

import stormy.pythian.model.instance.Instance;

/**
 * Plays a fixed set of Instances into a Trident stream and tells when all of them have been processed.
 */
public class FixedInstanceSpout implements IBatchSpout {

private static final long serialVersionUID = 1L;

/* Static so the copy serialized into the topology and the test's own object share one count, as in InstanceCollector */
private static final Map<String,AtomicInteger> PROCESSED = new ConcurrentHashMap<>();

private final String uuid = UUID.randomUUID().toString();
private final Instance[] instances;
/* Batches emitted and not acked yet, kept so a replay emits the same instances */
private final Map<Long,List<Instance>> pending = new HashMap<>();
private int emitted;

public FixedInstanceSpout (Instance... instances) {
	this.instances = instances;
	// Registering here means allInstancesProcessed and ack never find this uuid missing.
	PROCESSED.put(uuid, new AtomicInteger());
}

public boolean allInstancesProcessed () {
	// Only acked instances count; with no instances this is true at once.
	return PROCESSED.get(uuid).get() == instances.length;
}

@Override
public void open (Map conf, TopologyContext context) {
}

@Override
public void emitBatch (long batchId, TridentCollector collector) {
	// A known batch id is a replay and emits the stored list again.
	List<Instance> batch = pending.get(batchId);
	if (batch == null) {
		// Only the first new batch carries instances: with A and B, batch 1 gets [A, B] and any
		// later id an empty list.
		batch = Arrays.asList(instances).subList(emitted, instances.length);
		emitted = instances.length;
		pending.put(batchId, batch);
	}
	for (Instance instance : batch) {
		collector.emit(new Values(instance));
	}
}

@Override
public void ack (long batchId) {
	// Removing the batch makes a repeated ack count nothing.
	List<Instance> batch = pending.remove(batchId);
	if (batch != null) {
		PROCESSED.get(uuid).addAndGet(batch.size());
	}
}

@Override
public void close () {
}

@Override
public Map getComponentConfiguration () {
	return null;
}

@Override
public Fields getOutputFields () {
	return new Fields("INSTANCE_FIELD");
}

}
