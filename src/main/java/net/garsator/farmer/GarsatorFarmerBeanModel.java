package net.garsator.farmer;

/**
 * A bean managed by the farmer, closed when the beans stop.
 */
public interface GarsatorFarmerBeanModel extends AutoCloseable {
}
