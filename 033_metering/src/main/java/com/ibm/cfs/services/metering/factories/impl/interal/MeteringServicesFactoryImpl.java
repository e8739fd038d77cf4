/*
 * Builds a new MeteringServicesImpl for each request context from collaborators held in static
 * fields. A value set through any instance's setters is therefore seen by every instance of this
 * factory. newMeteringServices refuses to build until the cloud manager and the deployment, volume
 * and user factories have all been set. It then attaches per-context deployment, volume and user
 * services to the new service. Listeners gathered through addMeteringEventListener are copied into
 * each new service when it is built, so a listener added later reaches only services built
 * afterwards. startMeteringServices and stopMeteringServices forward the configured metric store
 * factory to the static lifecycle methods of MeteringServicesImpl.
 */
package com.ibm.cfs.services.metering.factories.impl.interal;

import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.MeteringServicesFactory;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.VolumeServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.MeteringEvent;
import com.ibm.cfs.persistence.factories.MetricStoreFactory;
import com.ibm.cfs.services.metering.impl.internal.MeteringServicesImpl;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;

import java.util.ArrayList;
import java.util.List;

public class MeteringServicesFactoryImpl implements MeteringServicesFactory {
    private static CloudManager cloudManager;
    private static DeploymentServicesFactory deploymentServicesFactory;
    private static VolumeServicesFactory volumeServicesFactory;
    private static UserServicesFactory usersFactory;
    private static MetricStoreFactory metricStoreFactory;
    /**
     * Guarded by the class monitor both where listeners are added and where they are copied into a
     * new service, so registration can overlap with service creation.
     */
    private static List<EventListener<MeteringEvent>> listeners = new ArrayList<EventListener<MeteringEvent>>();

    @Override
    public MeteringServices newMeteringServices(CFSContext context) throws DeploymentException {

        // If any one of these four collaborators is still unset, every call fails with the same
        // not-available message key.
        if (cloudManager == null || deploymentServicesFactory == null || usersFactory == null || volumeServicesFactory == null) {
            throw new DeploymentException(Messages.getInstance(), "log.warning.metering.task.stats.service.not.available");
        } else {
            // Construction already reads the cloud stats and obtains a metric store from the
            // factory; the other collaborators are attached by the setters below before the
            // service is returned.
            MeteringServicesImpl service = new MeteringServicesImpl(context, cloudManager, metricStoreFactory);
            synchronized (MeteringServicesFactoryImpl.class) {
                for (EventListener<MeteringEvent> listener : listeners) {
                    service.addEventListener(listener);
                }
            }
            service.setDeploymentServices(deploymentServicesFactory.newDeploymentServices(context));
            // A VolumeException is rethrown as a DeploymentException with its own message key, so
            // callers handle a single exception type for both kinds of missing support.
            try {
                service.setVolumeServices(volumeServicesFactory.newVolumeServices(context));
            } catch (VolumeException e) {
                throw new DeploymentException(Messages.getInstance(), "log.warning.metering.task.stats.service.volume.not.available");
            }

            service.setUsers(usersFactory.newUserServices(context));
            return service;

        }

    }

    public void stopMeteringServices() {
        MeteringServicesImpl.stop(metricStoreFactory);
    }

    public void startMeteringServices() {
        MeteringServicesImpl.start(metricStoreFactory);
    }

    public void setCloudManager(CloudManager cloudManager) {
        MeteringServicesFactoryImpl.cloudManager = cloudManager;
    }

    public void setDeploymentServicesFactory(DeploymentServicesFactory deploymentServicesFactory) {
        MeteringServicesFactoryImpl.deploymentServicesFactory = deploymentServicesFactory;
    }

    public void setVolumeServicesFactory(VolumeServicesFactory volumeServicesFactory) {
        MeteringServicesFactoryImpl.volumeServicesFactory = volumeServicesFactory;
    }

    public void setUserServicesFactory(UserServicesFactory usersFactory) {
        MeteringServicesFactoryImpl.usersFactory = usersFactory;
    }

    public void setMetricStoreFactory(MetricStoreFactory metricStoreFactory) {
        MeteringServicesFactoryImpl.metricStoreFactory = metricStoreFactory;
    }

    public void addMeteringEventListener(EventListener<MeteringEvent> listener) {
        // A listener whose event class is anything other than MeteringEvent is ignored, with no
        // error and no log entry.
        if (listener.getEventClass() == MeteringEvent.class) {
            synchronized (MeteringServicesFactoryImpl.class) {
                listeners.add(listener);
                Log.getInstance().finer(new StringBuilder("Registered listener: ").append(listener).toString());
            }
        }
    }
}
