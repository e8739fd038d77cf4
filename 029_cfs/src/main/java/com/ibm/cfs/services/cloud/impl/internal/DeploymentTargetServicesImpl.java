/*
 * Answers deployment-target queries against the cloud that the cloud manager reports as the
 * deployment cloud, and lists the virtual servers placed on a given target. A query is first
 * validated, then seeded from the cloud target service by the most specific selector it carries,
 * then narrowed by attribute filters, and finally sorted and sliced when pagination is supplied.
 * Across every request field here, an empty value or the wildcard "*" means no constraint, and a
 * list-valued field is a comma-separated string. Sorting is driven by getters looked up once by
 * reflection and shared, read-only, across all calls.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentTargetServices;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.util.DeploymentTargetRequest;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeploymentTargetServicesImpl implements DeploymentTargetServices {

    /**
     * The cloud manager supplies both the deployment cloud whose target service answers every
     * lookup and the cloud groups used to validate cloud group IDs.
     */
    private CloudManager cloudMgr;
    /**
     * Resolves virtual servers, either by their own ID when seeding from a virtual server or by
     * their cloud ID when listing a target's servers.
     */
    private DeploymentServices deploymentServices;
    /**
     * Only its locale is read, to localise the error raised for an unknown virtual server.
     */
    private CFSContext context;
    /**
     * Wildcard value: any filter equal to it is treated exactly like an empty filter and matches
     * everything.
     */
    private static final String ASTERRISK = "*";

    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Maps each sortable attribute to the getter read by the pagination comparator; an attribute
     * with no entry makes paging fail with the sort exception.
     */
    private static final Map<DeploymentTarget.SortAttribute, Method> SORTBY_MAP = new HashMap<DeploymentTarget.SortAttribute, Method>();
    static {
        Class<?> clazz = DeploymentTarget.class;
        // All lookups share one try, so if one getter cannot be found, the entries after it are
        // never added and sorting by those attributes is rejected later, while earlier entries
        // remain usable.
        try {
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.NAME, clazz.getMethod("getName"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.ID, clazz.getMethod("getId"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.CLOUDGROUPID, clazz.getMethod("getCloudGroupId"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.ARCHITECTURE, clazz.getMethod("getArchitecture"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.TARGETTYPE, clazz.getMethod("getType"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.HYPERVISOR, clazz.getMethod("getHypervisorType"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.USEDCPU, clazz.getMethod("getUsedCPU"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.USEDMEM, clazz.getMethod("getUsedMEM"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.USEDDISK, clazz.getMethod("getUsedDISK"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.TOTALCPU, clazz.getMethod("getTotalCPU"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.TOTALMEM, clazz.getMethod("getTotalMEM"));
            SORTBY_MAP.put(DeploymentTarget.SortAttribute.TOTALDISK, clazz.getMethod("getTotalDISK"));            
        } catch (Exception e) {
            Log.getInstance().fine("Method reflection for DeploymentTarget failed. The detailed message: " + e.getMessage());
        }
    }

    public DeploymentTargetServicesImpl(CloudManager cloudMgr, DeploymentServices deploymentServices, CFSContext context) {
        this.cloudMgr = cloudMgr;
        this.deploymentServices = deploymentServices;        
        this.context = context;
    }

    /**
     * Seeds the candidate list by the first selector present, in this precedence: virtual server
     * ID, then target IDs, then cloud group IDs, then all targets. Each branch then picks the
     * attribute filters that still make sense. The cloud group branch drops CLOUDGROUPID, the
     * target ID branch drops TARGETID, and the virtual server branch keeps both so they can narrow
     * its single target. An empty seed returns an empty list at once, skipping filtering and
     * pagination.
     */
    @Override
    public List<DeploymentTarget> getDeploymentTargets(DeploymentTargetRequest request) throws DeploymentTargetException {
        List<DeploymentTarget> targets = new ArrayList<DeploymentTarget>();
        // Runs before any lookup, so a bad filter fails the whole request with an exception
        // instead of returning a partial list.
        validateRequest(request);

        List<DeploymentTarget.TargetFilter> targetFilters = null;
        CloudTargetService targetService = getCloudTargetService();
        if (!StringUtils.isEmpty(request.getVsId()) && !request.getVsId().equals(ASTERRISK)) {//Get the specified virtual server
            // The request's virtual server ID is resolved first; an unknown ID raises a not-found
            // error, while a known server with no target yields an empty list.
            VirtualServer virtualServer = deploymentServices.getVirtualServer(request.getVsId());
            if (virtualServer == null) {
                Log.getInstance().fine("The specified virtual server not exist " + request.getVsId());
                throw new ResourceDoesNotExistException(request.getVsId(), context.getLocale());
            }
            // The target is looked up by the server's cloud ID, not by the ID the request carried.
            DeploymentTarget target = targetService.getTargetByVsID(virtualServer.getCloudId());
            if (target == null)
                return targets;
            targets.add(target);
            targetFilters = Arrays.asList(DeploymentTarget.TargetFilter.ARCHITECTURE, DeploymentTarget.TargetFilter.CLOUDGROUPID,
                    DeploymentTarget.TargetFilter.HYPERVISOR, DeploymentTarget.TargetFilter.INCLUDEUNDEPLOYABLE,
                    DeploymentTarget.TargetFilter.PARENTTARGETID, DeploymentTarget.TargetFilter.TARGETID,
                    DeploymentTarget.TargetFilter.TARGETTYPE);
        } else if (!StringUtils.isEmpty(request.getTargetIdFilter()) && !request.getTargetIdFilter().equals(ASTERRISK)) {//Get the specified target IDs
            Log.getInstance().fine("Processing the specified target IDs, " + request.getTargetIdFilter());
            // The split does no trimming, so "a, b" looks up " b"; IDs that resolve to null are
            // skipped rather than reported here.
            String[] targetIds = request.getTargetIdFilter().split(",");
            for (String targetId : targetIds) {
                DeploymentTarget target = targetService.getTargetByCloudId(targetId);
                if (target != null)
                    targets.add(target);
            }
            if (targets.isEmpty()) {
                return targets;
            }
            targetFilters = Arrays.asList(DeploymentTarget.TargetFilter.ARCHITECTURE, DeploymentTarget.TargetFilter.CLOUDGROUPID,
                    DeploymentTarget.TargetFilter.HYPERVISOR, DeploymentTarget.TargetFilter.INCLUDEUNDEPLOYABLE,
                    DeploymentTarget.TargetFilter.PARENTTARGETID, DeploymentTarget.TargetFilter.TARGETTYPE);
        } else if (!StringUtils.isEmpty(request.getCloudGroupIdFilter()) && !request.getCloudGroupIdFilter().equals(ASTERRISK)) {//Get the specified cloud group id deployment target
            Log.getInstance().fine("Processing the specified cloud group IDs, " + request.getCloudGroupIdFilter());
            String cloudIdFilter = request.getCloudGroupIdFilter();
            String[] cloudIds = cloudIdFilter.split(",");
            for (String cloudId : cloudIds) {
                // Targets of all listed groups are concatenated in the order the IDs appear; a
                // group returning null contributes nothing.
                List<DeploymentTarget> targetsOfCloud = targetService.getTargets(cloudId);
                if (targetsOfCloud != null)
                    targets.addAll(targetsOfCloud);
            }
            if (targets.isEmpty())
                return targets;
            targetFilters = Arrays.asList(DeploymentTarget.TargetFilter.ARCHITECTURE,
                    DeploymentTarget.TargetFilter.HYPERVISOR, DeploymentTarget.TargetFilter.INCLUDEUNDEPLOYABLE,
                    DeploymentTarget.TargetFilter.PARENTTARGETID, DeploymentTarget.TargetFilter.TARGETTYPE);
        } else {
            List<DeploymentTarget> allTargets = targetService.getTargets();
            if (allTargets == null)
                return targets;
            targets.addAll(allTargets);
            targetFilters = Arrays.asList(DeploymentTarget.TargetFilter.ARCHITECTURE,
                    DeploymentTarget.TargetFilter.HYPERVISOR, DeploymentTarget.TargetFilter.INCLUDEUNDEPLOYABLE,
                    DeploymentTarget.TargetFilter.PARENTTARGETID, DeploymentTarget.TargetFilter.TARGETTYPE);
        }

        return calcTargets(targets, targetFilters, request);
    }

    @Override
    public List<DeploymentTarget> getAllDeploymentTargets() throws DeploymentTargetException {
        // Goes through the same path as any request, so validation, filtering and pagination apply
        // to whatever the builder's default request holds.
        DeploymentTargetRequest request = DeploymentTargetRequest.getBuilder().buildGetTargetsRequest();
        return getDeploymentTargets(request);
    }

    /**
     * Filters first and paginates second, so the start index and count apply to the list that
     * survives filtering.
     */
    private List<DeploymentTarget> calcTargets(List<DeploymentTarget> targets, List<DeploymentTarget.TargetFilter> targetFilters,
            DeploymentTargetRequest request) throws DeploymentTargetException {
        Log.getInstance().fine("Filter targets with the filters " + targetFilters);
        List<DeploymentTarget> dstTargets = filterTargets(targets, targetFilters, request);
        dstTargets = getTargetsByPagination(dstTargets, request.getPagination());
        return dstTargets;
    }

    /**
     * Checks that the target exists before fetching it with its virtual servers, so an unknown ID
     * raises an invalid-target error. A known target that comes back null on the second fetch
     * yields an empty list. Each listed virtual server ID is a cloud ID, resolved through the
     * deployment services, and any that cannot be resolved is left out rather than failing the
     * call.
     */
    @Override
    public List<VirtualServer> getVSOfDeploymentTarget(String targetId) throws DeploymentTargetException {
        List<VirtualServer> virtualServers = new ArrayList<VirtualServer>();
        CloudTargetService targetService = getCloudTargetService();
        DeploymentTarget target = targetService.getTargetByCloudId(targetId);
        if (target == null) {
            throw new DeploymentTargetException(MESSAGES, "exception.deployment.target.invalid.target.id", new Object[]{targetId});
        }
        target = targetService.getTargetWithVirtualServers(targetId);
        if (target == null)
            return virtualServers;
        List<String> vsIds = target.getVirtualServers();
        for (String vsId : vsIds) {
            VirtualServer vs = deploymentServices.getVirtualServerByVSCloudId(vsId);
            if (vs != null) {
                virtualServers.add(vs);
            }
        }
        return virtualServers;
    }

    /**
     * Keeps a target only when no filter excludes it. The first excluding filter stops the checks
     * for that target, so later filters are not evaluated. The input order of the survivors is
     * preserved.
     */
    private List<DeploymentTarget> filterTargets(List<DeploymentTarget> targets, List<DeploymentTarget.TargetFilter> filters,
            DeploymentTargetRequest request) throws DeploymentTargetException {
        List<DeploymentTarget> filteredTargets = new ArrayList<DeploymentTarget>();
        for (DeploymentTarget target : targets) {
            boolean bFilterd = false;
            for (DeploymentTarget.TargetFilter filter : filters) {
                bFilterd = filterByAttribute(target, filter, request);
                if (bFilterd) {
                    break;
                }
            }
            if (!bFilterd) {
                filteredTargets.add(target);
            }
        }

        return filteredTargets;
    }

    // Returns true when the target is excluded by the given filter
    private boolean filterByAttribute(DeploymentTarget target, DeploymentTarget.TargetFilter filter, DeploymentTargetRequest request) throws DeploymentTargetException {
        String filterValue = null;
        String targetValue = null;
        switch (filter) {
            case CLOUDGROUPID:
                // Membership test against a comma-separated list with exact, case-sensitive
                // matching. For example, a filter of "a,b" keeps a target in group "b" and
                // excludes one in group "c".
                filterValue = request.getCloudGroupIdFilter();
                if (!StringUtils.isEmpty(filterValue) && !filterValue.equals(ASTERRISK)) {
                    targetValue = target.getCloudGroupId();
                    if (StringUtils.isEmpty(targetValue)) {
                        return true;
                    }
                    String[] cloudGroupIds = filterValue.split(",");
                    for (String cgId : cloudGroupIds) {
                        if (targetValue.equals(cgId)) {
                            return false;
                        }
                    }
                    return true;
                }
                break;
            case ARCHITECTURE:
                filterValue = request.getArchitectureFilter();
                if (!StringUtils.isEmpty(filterValue) && !filterValue.equals(ASTERRISK)) {
                    // Enum attributes are compared by constant name ignoring case, although
                    // validation has already required the filter to be an exact constant name.
                    targetValue = target.getArchitecture().name();
                    if (StringUtils.isEmpty(targetValue)) {
                        return true;
                    }
                    return (!filterValue.equalsIgnoreCase(targetValue));
                }
                break;
            case TARGETTYPE:
                filterValue = request.getTargetTypeFilter();
                if (!StringUtils.isEmpty(filterValue) && !filterValue.equals(ASTERRISK)) {
                    targetValue = target.getType().name();
                    if (StringUtils.isEmpty(targetValue)) {
                        return true;
                    }
                    return (!filterValue.equalsIgnoreCase(targetValue));
                }
                break;
            case HYPERVISOR:
                filterValue = request.getHypervisorFilter();
                if (!StringUtils.isEmpty(filterValue) && !filterValue.equals(ASTERRISK)) {
                    targetValue = target.getHypervisorType().name();
                    if (StringUtils.isEmpty(targetValue)) {
                        return true;
                    }
                    return (!filterValue.equalsIgnoreCase(targetValue));
                }
                break;
            case PARENTTARGETID:
                // Only the target's direct parent is compared, by exact ID; a target with no
                // parent is excluded while this filter is active.
                filterValue = request.getParentTargetId();
                if (!StringUtils.isEmpty(filterValue) && !filterValue.equals(ASTERRISK)) {
                    targetValue = target.getParent() == null ? null : target.getParent().getId();
                    if (StringUtils.isEmpty(targetValue)) {
                        return true;
                    }
                    return (!filterValue.equals(targetValue));
                }
                break;
            case VIRTUALSERVERID:
                filterValue = request.getVsId();
                if (!StringUtils.isEmpty(filterValue) && !filterValue.equals(ASTERRISK)) {
                    List<VirtualServer> virtualServers = getVSOfDeploymentTarget(target.getId());
                    if (virtualServers == null) {
                        return true;
                    }

                    for (VirtualServer vs : virtualServers) {
                        if (vs.getId().equals(filterValue)) {
                            return false;
                        }
                    }

                    return true;
                }
                break;
            case TARGETID:
                // Same comma-list membership rule as the cloud group case, applied to the target's
                // own ID.
                filterValue = request.getTargetIdFilter();
                if (!StringUtils.isEmpty(filterValue) && !filterValue.equals(ASTERRISK)) {
                    targetValue = target.getId();
                    if (StringUtils.isEmpty(targetValue)) {
                        return true;
                    }
                    String[] targetIds = filterValue.split(",");
                    for (String targetId : targetIds) {
                        if (targetId.equals(targetValue)) {
                            return false;
                        }
                    }

                    return true;
                }
                break;
            case INCLUDEUNDEPLOYABLE:
                // This filter ignores the wildcard rule: when undeployable targets are allowed it
                // never excludes, otherwise it excludes every target whose deployable flag is
                // false.
                boolean filterVal = request.isIncludeUndeployable();
                if (filterVal)
                    return false;
                boolean targetVal = target.isDeployable();
                return (targetVal == false);
            default:
                break;
        }
        return false;
    }

    /**
     * Without pagination every filtered target is returned in filter order, unsorted, and no total
     * is set. With pagination the list is sorted in place by the requested attribute and order,
     * then a window is copied out starting at the start index. The pagination object is updated as
     * a side effect with the number of records copied.
     */
    private List<DeploymentTarget> getTargetsByPagination(List<DeploymentTarget> targets, Pagination pagination) throws DeploymentTargetException {
        List<DeploymentTarget> dstTargets = new ArrayList<DeploymentTarget>();
        if (pagination == null) { //use default pagination settings.
            dstTargets.addAll(targets);
            return dstTargets;
        }

        // A start past the last index returns an empty page with total 0; for example, three
        // targets with start 3 give nothing.
        if (pagination.getStart() > (targets.size() - 1)) {
            pagination.setTotal(0);
            return dstTargets;
        }
        final Pagination.Order order = (Pagination.Order) pagination.getOrder();
        DeploymentTarget.SortAttribute sortBy = (DeploymentTarget.SortAttribute) pagination.getSortBy();

        // An unmapped sort attribute, including a null one, fails the whole request instead of
        // falling back to an unsorted page.
        final Method getter = SORTBY_MAP.get(sortBy);
        if (getter == null) {
            throw new DeploymentTargetException(MESSAGES, "exception.deployment.target.sort");
        }
        Collections.sort(targets, new Comparator<DeploymentTarget>() {

            @Override
            public int compare(DeploymentTarget t1, DeploymentTarget t2) {
                Object obj1 = null;
                Object obj2 = null;
                try {
                    obj1 = getter.invoke(t1);
                    obj2 = getter.invoke(t2);
                } catch (Exception e) {
                    Log.getInstance().fine("Error happens get DeploymentTarget property value through reflection. The detailed message: " + e.getMessage());
                    return (order.equals(Pagination.Order.ASC)) ? t1.compareTo(t2) : t2.compareTo(t1);
                }
                if (obj1 == null || obj2 == null)
                    return (order.equals(Pagination.Order.ASC)) ? t1.compareTo(t2) : t2.compareTo(t1);
                Class<?> returnType = getter.getReturnType();
                // Dispatch is on the getter's declared return type. A primitive float comes back
                // boxed as Float, enums compare by constant name alphabetically rather than by
                // declaration order, and any other type uses the targets' natural ordering.
                if (returnType.equals(String.class)) { //string type
                    return (order.equals(Pagination.Order.ASC)) ? ((String) obj1).compareTo((String) obj2) : ((String) obj2).compareTo((String) obj1);
                } else if (returnType.equals(float.class)) { //float type
                    return (order.equals(Pagination.Order.ASC)) ? ((Float) obj1).compareTo((Float) obj2) : ((Float) obj2).compareTo((Float) obj1);
                } else if (returnType.isEnum()) {//Enum type
                    String val1 = ((Enum<?>) obj1).name();
                    String val2 = ((Enum<?>) obj2).name();
                    return (order.equals(Pagination.Order.ASC)) ? val1.compareTo(val2) : val2.compareTo(val1);
                } else { //for other type use default comparator.
                    return (order.equals(Pagination.Order.ASC)) ? t1.compareTo(t2) : t2.compareTo(t1);
                }
            }
        });

        int recCount = 0;
        int start = pagination.getStart();
        // A count of zero or less means no limit, so the window runs to the end of the list.
        int maxRecords = (pagination.getCount() > 0 ? pagination.getCount() : Integer.MAX_VALUE);

        // Copies at most maxRecords entries from start onward; for example, ten targets with start
        // 4 and count 3 copy indexes 4, 5 and 6 and set the total to 3.
        for (int i = start; i < targets.size() && recCount != maxRecords; recCount++, i++) {
            dstTargets.add(targets.get(i));
        }
        pagination.setTotal(recCount);
        return dstTargets;
    }

    /**
     * Every lookup goes through the cloud manager's current deployment cloud. When there is none,
     * the call throws an error naming the product's short name instead of returning null.
     */
    private CloudTargetService getCloudTargetService() throws DeploymentTargetException {
        Cloud cloud = cloudMgr.getDeploymentCloud();
        if (cloud == null) {
            throw new DeploymentTargetException(MESSAGES, "exception.deployment.target.no.cloud", new Object[] { ProductInfo.getInstance().getShortname() });
        }
        return cloud.getTargetService();
    }
    
    /**
     * Checks each filter independently in a fixed order, so the first invalid one decides which
     * error is raised. Cloud group and target ID filters require every comma-separated entry to
     * exist, and the parent target must resolve to a target. Architecture, hypervisor and target
     * type must each be the exact name of an enum constant, as required by valueOf. Empty or
     * wildcard values skip their check.
     */
    private void validateRequest(DeploymentTargetRequest request) throws DeploymentTargetException {
        String cloudGroupIdFilter = request.getCloudGroupIdFilter();
        String targetIdFilter = request.getTargetIdFilter();
        String parentTargetIdFilter = request.getParentTargetId();
        String architectureFilter = request.getArchitectureFilter();
        String hypervisorFilter = request.getHypervisorFilter();
        String targetTypeFilter = request.getTargetTypeFilter();

        if (!StringUtils.isEmpty(cloudGroupIdFilter) && !cloudGroupIdFilter.equals(ASTERRISK)) {
            String[] cloudIds = cloudGroupIdFilter.split(",");
            for (String cloudId : cloudIds) {
                if (!isCloudExists(cloudId)) {
                    Log.getInstance().fine("Invalid cloud ID " + cloudId);
                    throw new DeploymentTargetException(MESSAGES, "error.cloud.not.exist", new Object[]{cloudId});
                }
            }
        }
        if (!StringUtils.isEmpty(targetIdFilter) && !targetIdFilter.equals(ASTERRISK)) {
            CloudTargetService targetService = getCloudTargetService();
            String[] targetIds = targetIdFilter.split(",");
            for (String targetId : targetIds) {
                DeploymentTarget target = targetService.getTargetByCloudId(targetId);
                if (target == null) {
                    throw new DeploymentTargetException(MESSAGES, "exception.deployment.target.invalid.target.id", new Object[] { targetId });
                }
            }
        }
        if (!StringUtils.isEmpty(parentTargetIdFilter) && !parentTargetIdFilter.equals(ASTERRISK)) {
            CloudTargetService targetService = getCloudTargetService();
            DeploymentTarget target = targetService.getTargetByCloudId(parentTargetIdFilter);
            if (target == null) {
                throw new DeploymentTargetException(MESSAGES, "exception.deployment.target.invalid.parent.target.id", new Object[] { parentTargetIdFilter });
            }
        }
        if (!StringUtils.isEmpty(architectureFilter) && !architectureFilter.equals(ASTERRISK)) {
            try {
                VirtualServer.Architecture.valueOf(architectureFilter);
            } catch (Exception e) {
                Log.getInstance().fine("Invalid architecture value " + architectureFilter);
                throw new DeploymentTargetException(MESSAGES, "exception.deployment.target.invalid.architecture");
            }
        }
        if (!StringUtils.isEmpty(hypervisorFilter) && !hypervisorFilter.equals(ASTERRISK)) {
            try {
                Deployable.Hypervisor.valueOf(hypervisorFilter);
            } catch (Exception e) {
                Log.getInstance().fine("Invalid hypervisor type value " + hypervisorFilter);
                throw new DeploymentTargetException(MESSAGES, "exception.deployment.target.invalid.hypervisor.type");
            }
        }
        if (!StringUtils.isEmpty(targetTypeFilter) && !targetTypeFilter.equals(ASTERRISK)) {
            try {
                DeploymentTarget.TargetType.valueOf(targetTypeFilter);
            } catch (Exception e) {
                Log.getInstance().fine("Invalid target type value " + targetTypeFilter);
                throw new DeploymentTargetException(MESSAGES, "exception.deployment.target.invalid.target.type");
            }
        }
    }

    /**
     * Linear scan of the cloud manager's groups comparing IDs exactly; an ID matching no group
     * returns false.
     */
    private boolean isCloudExists(String id) {
        List<CloudGroup> clouds = cloudMgr.getCloudGroups();
        for (CloudGroup cloudGroup : clouds) {
            if (cloudGroup.getId().equals(id)) {
                return true;
            }
        }

        return false;
    }

}
