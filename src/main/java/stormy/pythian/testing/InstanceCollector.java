package stormy.pythian.testing;

import backtype.storm.tuple.Fields;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import storm.trident.Stream;
import storm.trident.operation.BaseFilter;
import storm.trident.tuple.TridentTuple;

import stormy.pythian.model.instance.Instance;

/**
 * This nifty class collects Instances on which it is invoked in a
 * Trident stream. Usage as follows:
 * <pre>
 * InstanceCollector collector = new InstanceCollector();
 * collector.collect( stream );
 * 
 * ...
 * 
 * assertThat( collector.getCollected(), contains( instance1, instance2 ) );
 * </pre>
 */
public class InstanceCollector extends BaseFilter {

private static final long serialVersionUID = 4534166735819718393L;

/**
 * Static so the copy of this filter serialized into the topology and the test's own object share
 * one list, found by the serialized uuid. This only works when both run in one JVM.
 */
private static final Map<String,List<Instance>> COLLECTED = new ConcurrentHashMap<>();

private final String uuid = UUID.randomUUID().toString();

public InstanceCollector () {
	COLLECTED.put(uuid, new CopyOnWriteArrayList<Instance>());
}

public List<Instance> getCollected () {
	return COLLECTED.get(uuid);
}

@Override
public boolean isKeep (TridentTuple tuple) {
	// The stream must carry the field named in collect.
	Instance instance = (Instance) tuple.getValueByField("NEW_INSTANCE_FIELD");
	getCollected().add(instance);
	// Always keeps the tuple, so the stream passes through unchanged.
	return true;
}

public void collect (Stream stream) {
	stream.each(
		new Fields("NEW_INSTANCE_FIELD"),
		this);
}

}
