/*
 * Stands in as a do-nothing contact component, with id 0 and every state query false, and is used
 * as the source when events received from a remote node are raised locally.
 */
package it.zenvetec.inforeply.infrastructure;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;

public class DummyEmitter implements IContactComponent{

  @Override
  public void doJob() throws Exception {
  }

  @Override
  public int getCid() {
    return 0;
  }

  @Override
  public void terminate() throws Exception {
  }

  @Override
  public boolean isPassive() {
    return false;
  }

  @Override
  public boolean isTerminated() {
    return false;
  }

  @Override
  public boolean isWaiting() {
    return false;
  }

  @Override
  public void setWaitMode() {
  }

  @Override
  public String getName() {
    // Returning eon is what SensorEventHandler compares a subject's name against to recognise
    // copied events.
    return SysKbInfoReplInfr.eon;
  }

  @Override
  public void resume(IEventItem ev) {
  }

}
