// Stand-in for easypermissions (support-library form), which no registry serves.
package easypermissions;

public class EasyPermissions {
}
