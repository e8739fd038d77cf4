/*
 * When activated with messaging enabled, starts one message queue on a background thread and then
 * answers lookups from a static map keyed by configuration id. The thread builds the
 * configuration, asks the QPID factory for a queue and stores it. Until that thread finishes, or
 * if it fails, the getters see no queue, and getMessageQueue returns null for that id.
 */
package com.ibm.cfs.messaging.ds;

import com.ibm.cfs.messaging.MessageQueue;
import com.ibm.cfs.messaging.MessageQueueManager;
import com.ibm.cfs.messaging.MessagingConfiguration;
import com.ibm.cfs.messaging.internal.Log;
import com.ibm.cfs.messaging.internal.Messages;
import com.ibm.cfs.messaging.internal.MessagingUtils;
import com.ibm.cfs.services.messaging.qpid.internal.QPIDMessageQueueFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides the message queues started on activation, keyed by configuration id.
 */
public class DSMessageQueueManager implements MessageQueueManager {

  /**
   * Static and concurrent because it is shared by all instances and written by the start thread
   * while other callers may be reading through the getters.
   */
  private static Map<String, MessageQueue> messageQueueMap = new ConcurrentHashMap<String, MessageQueue>();

  public void activate() {
    if (MessagingUtils.isEventsEnabled()) {
      Log.getInstance().info(Messages.getInstance().getDetailedMessage("log.info.messaging.enabled"));
      Thread configureMessageQueue = new Thread(new Runnable() {

        @Override
        public void run() {
          MessagingConfiguration configuration = MessagingUtils.getMessagingConfiguration();
          try {
            MessageQueue messageQueue = new QPIDMessageQueueFactory().newMessageQueue(configuration);
            messageQueueMap.put(configuration.getId(), messageQueue);
          } catch (Exception e) {
            e.printStackTrace();
            Log.getInstance().warning(
                Messages.getInstance().getDetailedMessage("log.warning.messaging.mq.start.failed",
                    new Object[] { configuration.toString(), e.getLocalizedMessage() }));
          }
        }

      });
      configureMessageQueue.start();
    }
  }

  @Override
  public List<MessageQueue> getMessageQueues() {
    // Returns a snapshot copy, so callers cannot change the map and later additions do not appear
    // in it.
    return new ArrayList<MessageQueue>(messageQueueMap.values());
  }

  @Override
  public MessageQueue getMessageQueue(String id) {

    return messageQueueMap.get(id);
  }

}
