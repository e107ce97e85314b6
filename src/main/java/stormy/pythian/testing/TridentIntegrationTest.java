package stormy.pythian.testing;

import backtype.storm.Config;
import backtype.storm.LocalCluster;
import backtype.storm.LocalDRPC;
import backtype.storm.utils.Utils;

import org.junit.After;
import org.junit.Before;

import storm.trident.TridentTopology;

public abstract class TridentIntegrationTest {

protected LocalDRPC localDRPC;
protected LocalCluster cluster;
protected TridentTopology topology;
protected Config config;

@Before
public void init () {
	cluster = new LocalCluster();
	localDRPC = new LocalDRPC();
	topology = new TridentTopology();
	config = new Config();
}

@After
public void release () {
	// Runs after each test, so every test gets a fresh cluster, DRPC, topology and config from
	// init.
	cluster.shutdown();
	localDRPC.shutdown();
}

/**
 * Builds and submits the created topology to the local storm cluster
 */
protected void launch () {
	// The topology is named after the concrete test class.
	cluster.submitTopology(getClass().getSimpleName(), config, topology.build());
}

protected void launchAndWait (FixedInstanceSpout spout) {
	launch();
	wait(spout);
}

/**
 * Spins until all instances of the spout have been processed
 */
protected void wait (FixedInstanceSpout spout) {
	// Polls every 10 ms with no timeout, so a spout that never finishes hangs the test.
	while (!spout.allInstancesProcessed()) {
		Utils.sleep(10);
	}
}

}
