package stormy.pythian.testing;

import backtype.storm.testing.FeederSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;

import stormy.pythian.model.instance.Instance;

/**
 * Augments {@link backtype.storm.testing.FeederSpout} to process {@link stormy.pythian.model.instance.Instance} objects
 * instead of generic {@link backtype.storm.tuple.Values}.
 */
public class InstanceFeederSpout extends FeederSpout {

private static final long serialVersionUID = 1L;

/* Declares a single output field holding an Instance */
public InstanceFeederSpout () {
	// Downstream code must read this exact field name.
	super(new Fields("INSTANCE_FIELD"));
}

/* Feeds each given Instance as a single-value tuple */
public void feed (Instance... instances) {
	for (Instance instance : instances) {
		// Each instance becomes its own one-value tuple. Calling with no arguments emits nothing.
		super.feed(new Values(instance));
	}
}

}
