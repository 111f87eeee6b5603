/*
 * Runs compiled workflows and tracks each one from admission to result pickup. schedule compiles
 * an Ion s-expression into a tree of nodes and returns it as a token, and complete turns that
 * token into a WorkflowInstance that is registered in the active map. When a workflow finishes,
 * put moves its record to the completed map and releases its latch, and take blocks on that latch
 * and then hands back the result. The active map is also the monitor for the admission limit, for
 * awaitIdle and for cancel, and every removal wakes all threads waiting on it. The Invoker methods
 * pass activity calls to the Dispatcher.
 */
package app.workflow2;

import app.context.ScopedContext;
import app.ion.BaseIonAccessor;
import app.ion.ObjectStack;
import app.media.Converter;
import app.workflow.Instance;
import app.workflow.Invoker;
import app.workflow.QuiescedException;
import app.workflow.Scheduler;
import app.workflow.Token;
import app.workflow.WorkflowException;
import app.workflow.node.ActivityNode;
import app.workflow.node.Node2;
import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.MetricSourceBuilder;
import com.amazon.coral.metrics.Metrics;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonWriter;
import com.amazon.ion.Timestamp;
import com.amazon.ion.IonInt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Provides the primary services to other Tokamak components.
 */
public class WorkflowEngine implements Scheduler, Invoker
{
	private final Converter dao;
	private final Config config;
	private final IonSystem ionSystem;
	private final ExecutorService executor;
	private final MetricSource metrics;
	private final AtomicBoolean shutdown;
	private final AtomicLong workflowsStarted;
	private final AtomicLong workflowsCompleted;
	/**
	 * Records keyed by workflow id for admitted workflows, whether their completion has arrived or
	 * not. Only Admission adds or removes entries, under this map's own monitor, which also
	 * carries the wait and notify signals.
	 */
	private final Map<String, Record> activeWorkflows;
	/**
	 * Holds a record from its put until a take removes it, so pendingCount counts results that
	 * nobody has collected yet.
	 */
	private final Map<String, Record> completedWorkflows;
	/**
	 * Volatile because the setters can change these at runtime, while Admission reads them on
	 * other threads.
	 */
	private volatile int maxActiveWorkflows;
	private volatile boolean blockOnFull;
	private final Admission admission;
	private final Dispatcher activityProvider;
	private final Binder interceptor;
	private final ScopedContext scheduler;
	private final IonStruct statusSink;
	static final Logger logger = Logger.getLogger(WorkflowEngine.class);
	protected static final Integer zero = new Integer(0);
	
	/**
	 * Age in milliseconds after which an active workflow is counted as leaked.
	 */
	private long workflowTimeoutMillis = 2 * 60 * 60 * 1000;;


	public WorkflowEngine(Converter dao, IonStruct config, IonSystem ion, 
			Dispatcher activities, ExecutorService pool, ScopedContext scheduler)
	{
		this(dao, config, ion, activities, null, pool, scheduler);
	}

	
	/**
	 * Only dao, config, ion and activities are checked for null; interceptor, pool and scheduler
	 * are stored as given.
	 */
	public WorkflowEngine(Converter dao, IonStruct config, IonSystem ion, 
			Dispatcher activities, Binder interceptor, ExecutorService pool, ScopedContext scheduler)
	{
		this.shutdown = new AtomicBoolean(false);
		this.workflowsStarted = new AtomicLong();
		this.workflowsCompleted = new AtomicLong();
		this.activeWorkflows = new ConcurrentHashMap<String, Record>();
		this.completedWorkflows = new ConcurrentHashMap<String, Record>();
		this.admission = new Admission();
		
		if (dao == null) {
			throw new IllegalArgumentException("dao cannot be null");
		}
		if (config == null) {
			throw new IllegalArgumentException("config cannot be null");
		}
		if (ion == null) {
			throw new IllegalArgumentException("ionSystem cannot be null");
		}
		if (activities == null) {
			throw new IllegalArgumentException("activityProvider cannot be null");
		}
		this.dao = dao;
		this.ionSystem = ion;
		this.config = new Config(config);
		this.activityProvider = activities;
		this.interceptor = interceptor;
		
		this.executor = pool;
		this.scheduler = scheduler;
		
		// The limits are read from the config once here, and later changes go through the setters.
		// A config without these keys gets the Config defaults of 1000 and true.
		this.maxActiveWorkflows = this.config.getMaxActiveWorkflows();
		this.blockOnFull = this.config.getBlockOnFull();
		
		// linked sub status struct:
		statusSink = ionSystem.t();
		IonString statusValue = ionSystem.e("unknown");
		statusSink.a("status", statusValue);
		// Parent source for the child metrics that publishMetrics creates on each call.
		metrics = new MetricSourceBuilder("ServiceMetrics")
			.addAttribute("ServiceName","Tokamak")
			.addAttribute("Operation","PeriodicMetrics")
			.build();
		
		logger.info("init complete - " + this);
		
	}
	
	public Converter getDao() {
		return dao;
	}
	public IonStruct getConfig() {
		return config.getData();
	}
	public IonSystem getIonSystem() {
		return ionSystem;
	}
	public Dispatcher getActivityProvider() {
		return activityProvider;
	}
	public Binder getInterceptor() {
		return interceptor;
	}
	public ExecutorService getExecutor() {
		return executor;
	}
	public ScopedContext getScheduler() {
		return scheduler;
	}
	
	public Set<String> getActiveWorkflowIds() {
		return this.activeWorkflows.keySet();
	}


	public int getMaxActiveWorkflows() {
		return maxActiveWorkflows;
	}
	
	public void setMaxActiveWorkflows(int value) {
		this.maxActiveWorkflows = value;
	}
	
	public boolean getBlockOnFull() {
		return blockOnFull;
	}


	public void setBlockOnFull(boolean blockOnFull) {
		this.blockOnFull = blockOnFull;
	}


	/**
	 * After awaitIdle has set the shutdown flag, this throws QuiescedException. The cast means
	 * only tokens made by schedule are accepted; any other Token throws ClassCastException. The
	 * started counter grows only when startFlow returns normally, so a rejected admission is not
	 * counted.
	 */
	@Override
	public void complete(Token program, Object parms,  String workflowId, long timeoutMillis)
	{
		if (program == null) {
			throw new IllegalArgumentException("flow cannot be null");
		}
		if (parms == null) {
			throw new IllegalArgumentException("state cannot be null");
		}
		if (shutdown.get()) {
			throw new QuiescedException();
		}
		
		CompiledFlow jobProgram = (CompiledFlow) program;
		if (logger.isTraceEnabled()) {
			logger.trace("starting workflow " + jobProgram);			
		}
		startFlow(jobProgram, parms, 0, workflowId, timeoutMillis);
		
		workflowsStarted.incrementAndGet();
	}
		
	/**
	 * The record is admitted before the instance exists, so a full engine blocks or throws before
	 * any instance is built. If building the instance or setValue throws, recordAdded stays false
	 * and the finally block removes the id again, freeing the slot and waking any waiters.
	 */
	private void startFlow(CompiledFlow program, Object parms, int completed, String workflowId, long timeoutMillis)
	{
		
		boolean recordAdded = false;
		
		try {
			Record record = new Record(program.name, workflowId, timeoutMillis);
			admission.add(workflowId, record);
			
			// Holding the record's lock while the workflow and value are set means that other code
			// locking the record sees a fully set up record.
			synchronized (record) {			
				Instance instance =  
					new WorkflowInstance(program.name, workflowId, program.nodeList, this, executor, scheduler);

				record.setWorkflow(instance);

				instance.setValue(parms);
				recordAdded = true;
									
				if (logger.isTraceEnabled()) {
					logger.trace("starting workflow " + record);
				}													
			}
		} finally {

			if (!recordAdded) {
				admission.remove(workflowId);
			}

		}
	}
	

	/**
	 * Block for completion of the identified workflow.
	 * Remove workflow from the waiting queue.
	 */
	@Override
	public Object take(String workflowId) throws InterruptedException
	{
		if (workflowId == null) {
			throw new IllegalArgumentException("id cannot be null");
		}
		Object result = null;
		
		Record record = findRecord(workflowId);
		if (record == null) {
			throw new RuntimeException("Record for workflow " + workflowId + " was not found.");
		}
		// Waits on the latch that put counts down, and returns at once if put has already run.
		record.awaitCompletion();	
		 
		Record completed = this.completedWorkflows.remove(workflowId);
		if (completed == null) {
			throw new RuntimeException("Internal Error: No record removed.");
		}
		// Taking the record lock waits until put has left its synchronized block, so the result
		// set there is visible here.
		synchronized(record) {
			result = record.getResult();
		}
			
		return result;
	}
	
	
	/**
	 * Counts only finished workflows whose results have not been taken, not running ones.
	 */
	@Override
	public int pendingCount()
	{
		return completedWorkflows.size();
	}


	/**
	 * Cancel the workflow long enough to remove it from this engine.
	 */
	@Override
	public void cancel(String workflowId)
	{
		if (workflowId == null) {
			throw new IllegalArgumentException("id cannot be null");
		}
		
		synchronized(activeWorkflows) {
			Record record = activeWorkflows.get(workflowId);
			if (record == null) {
				return;
			}
			try {
				record.getWorkflow().start();
			} catch (Exception e)  {
				logger.error("Failed to cancel workflow " + workflowId, e);
			} finally {
				// Admission.remove takes the activeWorkflows monitor again, which works because
				// Java intrinsic locks are reentrant.
				admission.remove(workflowId);
			}
		}
	}


	/**
	 * Looks in the active map first and then the completed map, and never returns null.
	 */
	private Record findRecord(String workflowId)
	{		
		Record record = this.activeWorkflows.get(workflowId);
		if (record == null) {
			record = this.completedWorkflows.get(workflowId);
		}
		if (record == null) {
			throw new RuntimeException("Workflow not found: " + workflowId);
		}
		return record;
	}
	
	/**
	 * Writes dimensionless levels into a child of the given recorder. Executor thread and queue
	 * figures are added only when the pool is a ThreadPoolExecutor, and a null pool fails that
	 * test.
	 */
	public void publishMetrics(Metrics metricRecorder)
	{
		final Metrics mr = metricRecorder.newMetrics(metrics);
		mr.addLevel("activeWorkflows", activeWorkflows.size(), javax.measure.unit.Unit.ONE);
		mr.addLevel("leakedWorkflows", countLeakedWorkflows(), javax.measure.unit.Unit.ONE);
        if (executor instanceof ThreadPoolExecutor) {
        	ThreadPoolExecutor tpe = (ThreadPoolExecutor) executor;
    		mr.addLevel("activeExecutorThreads", tpe.getActiveCount(), javax.measure.unit.Unit.ONE);
    		mr.addLevel("executorQueueSize", tpe.getQueue().size(), javax.measure.unit.Unit.ONE);
        }
		mr.close();
	}
	
	/**
	 * threshold = now - 7,200,000. With now at 10,000,000 the threshold is 2,800,000, so a record
	 * whose getElapsedMillis value is 2,000,000 is counted and one at 3,000,000 is not. Each
	 * record is read under its own lock.
	 */
	public int countLeakedWorkflows()
	{
		int result = 0;
		
		long threshold = System.currentTimeMillis() - this.workflowTimeoutMillis;
		for (Record wfe : activeWorkflows.values()) {
			synchronized(wfe) {
				if (wfe.getElapsedMillis() < threshold) {
					result++;
				}
			}
		}
		return result;
	}
	
	public long getLeakTimeout()
	{
		return 0;
	}
	

	/**
	 * The flag is set before waiting, so complete rejects new workflows from then on. wait
	 * releases the monitor so removals can proceed, and each notifyAll makes this loop check the
	 * size again.
	 */
	@Override
	public void awaitIdle() throws InterruptedException
	{
		this.shutdown.set(true);
		synchronized(activeWorkflows) {
			while (activeWorkflows.size() > 0) {
				activeWorkflows.wait();
			}
		}
	}
		
	
	/**
	 * Fetch the record associated with this workflow, 
	 * put the workflow on the "completed" list, and
	 * signal waiters.
	 */
	@Override
	public void put(String workflowId, Object completionResult)
	{
		Record record = null;
		try {
			record = activeWorkflows.get(workflowId);
			if (record == null) {
				logger.error("Unexpected workflow completion - " + workflowId);
				return;
			}
			// Place workflow on completed queue:
			this.completedWorkflows.put(workflowId, record);
			// signal to any waiting threads that the overall workflow is done
			synchronized(record) {
				record.signalCompleted();
				record.setResult(completionResult);
			}
		} catch (Throwable t) {		
			logger.error("Completed callback failed for workflow - " + workflowId + ".", t);
		} finally {
			// This runs even if the callback failed, so the slot is always freed for a known id.
			if (record != null) {
				admission.remove(workflowId);
				// A CountDownLatch that is already at zero ignores more countDown calls, so this
				// matters only when the earlier signal was not reached.
				record.signalCompleted();
				this.workflowsCompleted.incrementAndGet();
			}
		}
	}




    /**
     * Compile the flow for execution by this engine. 
     */
	@Override
	public Token schedule(String name, IonSexp flow)
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Compiling workflow " + name + ": " + flow);
		}
		
		Compiler c = new Compiler(ionSystem, activityProvider);
		Node2 root = c.compile(flow);
		List<Node2> all = flatten(root);
		CompiledFlow result = new CompiledFlow(name, flow, root, all);
		
		if (logger.isTraceEnabled()) {
			logger.trace("compiled " + name + " flow: " + root.dump());
		}
		return result;
	}
	
	
	/**
	 * Returns the nodes in preorder, where each node's id equals its index in the list.
	 */
	private List<Node2> flatten(Node2 root)
	{
		List<Node2> result = new ArrayList<Node2>(100);
		
		collectNodes(root, result);
		
		return result;
	}

	/**
	 * A node whose id is not -1 has already been collected and is skipped, so a shared child is
	 * listed once and a cycle ends. Fresh nodes must carry -1. For a root with children A and B,
	 * where A has child C, the ids are root 0, A 1, C 2, B 3.
	 */
	private void collectNodes(Node2 node, List<Node2> collector)
	{
		if (node.getNodeId() != -1) {
			return;
		}
		node.setNodeId(collector.size());
		collector.add(node);
		for (Node2 n : node.getChildren()) {
			collectNodes(n, collector);
		}
	}
	
	@Override
	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getName());
		sb.append("@");
		sb.append(System.identityHashCode(this));
		sb.append("[");
		sb.append(", maxActiveWorkflows = ");
		sb.append(maxActiveWorkflows);
		sb.append(", blockOnFull = ");
		sb.append(blockOnFull);
		sb.append("]");

		return sb.toString();
	}

	@Override
	public int activeCount()
	{
		return activeWorkflows.size();
	}
	
	
	/**
	 * The three Invoker methods pass each activity call, route or failure straight to the
	 * Dispatcher.
	 */
	@Override
	public Object invoke(Object object, Object[] actuals)
	{
		return activityProvider.dispatch(object, actuals);
	}
	
	
	@Override
	public Object apply(Object object, Object actual)
	{
		return activityProvider.route(object, actual);
	}
	
	
	@Override
	public Object fail(Object object, Throwable t)
	{
		return activityProvider.dispatchError(object, t);
	}

	/**
	 * Cancels active workflows that have run longer than their own timeout and returns how many it
	 * cancelled. A record with a timeout of 0 or less is never checked. Example: with a timeout of
	 * 5000 and a timeDiff of 6000, the workflow is cancelled and counted. cancel removes entries
	 * while this loop runs, which ConcurrentHashMap iterators allow without
	 * ConcurrentModificationException, and the monitor is re-entered safely.
	 */
	@Override
	public long elapsedTime() {
		int countItemsCanceled = 0;
		synchronized(activeWorkflows) {
		
			for (Map.Entry<String, Record> entry: activeWorkflows.entrySet()) {			
			
				if (entry.getValue().getTimeoutMillis() > 0) {
					long currentTime = System.currentTimeMillis();
					long timeDiff = currentTime - entry.getValue().getElapsedMillis();
					if (timeDiff > entry.getValue().getTimeoutMillis()) {
						logger.error(String.format("Workflow %s has been executing for %s milliseconds and has been canceled.", 
								entry.getKey(), timeDiff));
						countItemsCanceled++;
						String workflowId = entry.getKey();
						cancel(workflowId);
					}
				}
			}
		}
		return countItemsCanceled;
	}


	/**
	 * Reads the engine limits from the config struct, using the fallback values passed to getIntOr
	 * and getBoolOr.
	 */
	private static final class Config extends BaseIonAccessor
	{
		private final int maxActiveDefault = 1000;
		private final boolean blockOnFullDefault = true;
		private final String maxActiveKey = "maxActiveWorkflows";
		private final String blockOnFullKey = "blockOnFull";
		
		Config(IonStruct data) {
			super(data);
		}
		

		/**
		 * The values written come from the getters, not from the raw struct.
		 */
		@Override
		public void writeTo(IonWriter writer) throws IOException {
			writer.a(IonType.STRUCT);
			writer.a(maxActiveKey);
			writer.a(getMaxActiveWorkflows());
			writer.a(blockOnFullKey);
			writer.a(getBlockOnFull());
			writer.e();		
		}
		
		public int getMaxActiveWorkflows() {
			return getIntOr(maxActiveKey, maxActiveDefault);
		}
		
		public boolean getBlockOnFull() {
			return getBoolOr(blockOnFullKey, blockOnFullDefault);
		}
	}
	
	/**
	 * An immutable compile result. startFlow passes its name and nodeList to each new
	 * WorkflowInstance.
	 */
	private static final class CompiledFlow implements Token
	{
		final String name;		
		final IonSexp flow;
		final Node2 root;
		final List<Node2> nodeList;

		CompiledFlow(String name, IonSexp flow, Node2 root, List<Node2> nodeList)
		{
			this.name = name;
			this.flow = flow;
			this.root = root;
			this.nodeList = nodeList;;
		}
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getName());
			sb.append("@");
			sb.append(System.identityHashCode(this));
			sb.append("[");
			sb.append("name = ");
			sb.append(name);
			sb.append(",flow = ");
			sb.append(flow);
			sb.append(",root = ");
			sb.append(root);
			sb.append(",nodeList =[");
			for (int i = 0; i < nodeList.size(); i++) {
				Node2 r = nodeList.get(i);
				r.endDescription(sb);
				sb.append(",");
			}
			sb.append("]");
			return sb.toString();
		}
	}



	/**
	 * Keeps track of the time each object was created.
	 */
	private final static class Record implements Comparable
	{
		private final String workflowId;
		private Instance workflow;
		private Timestamp stopwatch;
		private String name;
		private Object result;
		private final long timeoutMillis;
		private final CountDownLatch completionLatch;


		Record(String name, String workflowId, long timeoutMillis)
		{
			this.workflowId = workflowId;
			// A count of one means a single signal releases every waiting take, and later waits
			// return at once.
			this.completionLatch = new CountDownLatch(1);
			this.name = name;
			this.stopwatch = Timestamp.c();
			this.timeoutMillis = timeoutMillis;
		}
		
		public void setWorkflow(Instance workflow) {
			this.workflow = workflow;
		}
		public Instance getWorkflow() {
			return this.workflow;
		}
		public long getElapsedMillis() {
			return this.stopwatch.f();
		}
		public void setResult(Object result) {
			this.result = result;
		}
		public Object getResult() {
			return this.result;
		}
		public void signalCompleted() {
			this.completionLatch.countDown();
		}
		public void awaitCompletion() throws InterruptedException {
			this.completionLatch.await();
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getName());
			sb.append("@");
			sb.append(System.identityHashCode(this));
			sb.append("[");
			sb.append("name = ");
			sb.append(this.name);
			sb.append("startTime = ");
			sb.append(this.stopwatch);
			sb.append(", workflow = ");
			sb.append(workflow);
			sb.append("]");
			return sb.toString();
		}
		@Override
		public int hashCode()
		{
			return workflowId.hashCode();
		}
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Record)) {
				return false;
			}
			Record other = (Record) o;
			return (workflowId == other.workflowId);
		}
		public int compareById(Record other)
		{
			return this.workflowId.compareTo(other.workflowId);
		}
		
		public long getTimeoutMillis() {
			return this.timeoutMillis;
		}
		@Override
		public int compareTo(Object o)
		{
			return compareById((Record) o);
		}
	}
	
	
	/**
	 * An inner class so it can read the engine's map and its current limit settings.
	 */
	private class Admission
	{
		Admission() {
		}
		
		/**
		 * The size check and the put happen under one lock, so two callers cannot both take the
		 * last slot. An id that is already active replaces its old record without raising the
		 * count.
		 */
		public void add(String workflowId, Record rec) {
			synchronized(activeWorkflows) {
				// A loop, not an if, because notifyAll wakes every waiter and another admission
				// may take the freed slot first. With a max of 2 and two active workflows, a third
				// caller waits when blockOnFull is true and throws when it is false. With a max of
				// 0 or less, every call waits or throws.
				while (activeWorkflows.size() >= maxActiveWorkflows) {
					if (blockOnFull == false) {
						throw new WorkflowException("Active workflow limit reached - " + maxActiveWorkflows);
					}
					try {
						activeWorkflows.wait();
					} catch (InterruptedException ie) {
						// Turns the checked interruption into a RuntimeException, which makes
						// startFlow's finally block remove the id.
						throw new RuntimeException(ie);
					}
				}
				
				activeWorkflows.put(workflowId, rec);
			}
		}
		
		public void remove(String workflowId) {
			if (workflowId != null) {
				synchronized(activeWorkflows) {
					activeWorkflows.remove(workflowId);
					// All waiting threads are woken per removal, since the same monitor is used by
					// awaitIdle. Blocked admissions and the idle waiter each recheck their condition.
					activeWorkflows.notifyAll();
				}
			}
		}
	}
	
	



	/**
	 * Compiles an Ion flow expression, wrapped in try/catch/finally, into a tree of nodes.
	 */
	private static final class Compiler extends com.amazon.ion.util.AbstractValueVisitor
	{
		private ObjectStack<Operation> stateStack;
		private ObjectStack<Node2> nodes;
		private IonSystem factory;
		private Dispatcher activities;
		
		
		Compiler(IonSystem ion, Dispatcher activityDispatcher)   
		{
			this.factory = ion;
			this.activities = activityDispatcher;
		}

		
		/**
		 * Creates fresh stacks on each call. Runtime exceptions pass through unchanged and checked
		 * ones are wrapped. The node left on top of the stack is returned as the root.
		 */
		Node2 compile(IonSexp ionSexp)
		{
			try {
				this.stateStack = new ObjectStack<Operation>(10);
				this.nodes = new ObjectStack<Node2>(10);
				
				IonSexp workflow = wrapInTryCatchFinally(ionSexp);
				workflow.a(this);		
				
			} catch (RuntimeException re) {
				throw re;
			} catch (Exception e) {
				throw new RuntimeException("oops", e);				
			}
			
			return nodes.pop();
		}
		
		
		/**
		 * Builds a try expression whose operands are the given flow, a catch expression and a
		 * finally expression; both the catch and the finally parts are built from the end
		 * expression.
		 */
		private IonSexp wrapInTryCatchFinally(IonSexp ionSexp)
		{
			IonSexp end = factory.q();
			end.b(factory.f("end"));
			
			IonSexp doCatch = factory.q();
			doCatch.b(factory.f("catch"));
			doCatch.b(end.f());			
			
			// Assign the "end" node:
			IonSexp doFinally = factory.q();
			doFinally.b(factory.f("finally"));
			doFinally.b(end);
			
			IonSexp workflow = factory.q();
			workflow.b(factory.f("try"));
			workflow.b(ionSexp);
			
			workflow.b(doCatch);
			workflow.b(doFinally);
			
			return workflow;
		}
		
		
		
		/**
		 * Rejects every value passed here with InvalidExpressionException.
		 */
		@Override
		protected void a(IonValue value) throws Exception
		{
			throw new InvalidExpressionException(
				"Value of type " + value.getClass() + " not allowed in Tokamak expression - " + value);
		}
		
		/**
		 * Operands start at index 1 because index 0 holds the operator that forExpression reads.
		 */
		@Override
		public void b(IonSexp ionSexp) throws Exception
		{
			Operation op = Operation.forExpression(ionSexp);
			stateStack.push(op);
			
			int xsize = ionSexp.size();
			// start with subexpr at 1, skipping the operator at 0
			for (int i = 1; i < xsize; i++) {
				IonValue subexpr = ionSexp.b(i);
				subexpr.a(this);
			}
			
			op.execute(ionSexp, nodes, factory);
		}
		
		
		/**
		 * Pushes an ActivityNode built from the string's a() result and the engine's dispatcher.
		 */
		@Override
		public void a(IonString string) throws Exception
		{
			nodes.push(newNode(string.a()));
		}

		@Override
		public void a(IonSymbol value) throws Exception
		{
			nodes.push(newNode(value.a()));
		}

		/**
		 * Does nothing, so an integer operand adds no node to the stack.
		 */
		@Override
		public void a(IonInt value) throws Exception
		{
		}


		private Node2 newNode(String s)
		{
			return new ActivityNode(s, activities);
		}
	}
	
	
	/**
	 * Unchecked, so compile rethrows it as it is and it reaches the caller of schedule.
	 */
	public final static class InvalidExpressionException extends RuntimeException
	{
		InvalidExpressionException(String description)
		{
			super(description);
		}
	}	
}
