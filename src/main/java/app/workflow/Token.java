/*
 * Marker interface with no methods, used as the return type of Scheduler.schedule.
 */
package app.workflow;

public interface Token
{

}
