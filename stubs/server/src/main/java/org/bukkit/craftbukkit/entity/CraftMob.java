// Stand-in for the Paper server: the host's mob (a target, awareness, a pathfinder that walks straight, velocity).
package org.bukkit.craftbukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.util.Vector;

/**
 * A mob. Its pathfinder walks in a straight line towards the goal, {@code speed * 0.2} blocks a tick,
 * while the host ticks it; it stops there. Mobs without goals (MobGoals.removeAllGoals) still follow it.
 */
public class CraftMob extends CraftLivingEntity implements Mob {

    private LivingEntity target;
    private boolean aware = true;
    private boolean goals = true;
    private Location goal;
    private double speed;

    public CraftMob(CraftServer server, CraftWorld world, EntityType type, Location location) {
        super(server, world, type, null, location);
    }

    @Override
    public Pathfinder getPathfinder() {
        return new Pathfinder() {
            @Override
            public Mob getEntity() {
                return CraftMob.this;
            }

            @Override
            public boolean moveTo(Location loc) {
                return moveTo(loc, 1);
            }

            @Override
            public boolean moveTo(Location loc, double speed) {
                if (loc == null || loc.getWorld() != getWorld()) {
                    return false;
                }
                goal = loc.clone();
                CraftMob.this.speed = speed;
                return true;
            }
        };
    }

    @Override
    public void tick() {
        super.tick();
        if (isValid() && hasAI()) {
            applyVelocity();
        }
        if (goal == null || !isValid() || !hasAI()) {
            return;
        }
        Vector to = goal.toVector().subtract(getLocation().toVector());
        double step = Math.max(0.01, speed * 0.2);
        Location next = getLocation();
        if (to.length() <= step) {
            next.set(goal.getX(), goal.getY(), goal.getZ());
            goal = null;
        } else {
            next.add(to.normalize().multiply(step));
        }
        setPosition(next);
    }

    /**
     * Moves by the velocity plug-ins set (a rider's steering): gravity pulls it down until it stands on a
     * solid block, and friction slows it (more on the ground).
     */
    private void applyVelocity() {
        Vector v = getVelocity();
        if (v.lengthSquared() == 0 && (isOnGround() || !hasGravity())) {
            return;
        }
        Location next = getLocation().add(v);
        double vy = hasGravity() ? (v.getY() - 0.08) * 0.98 : v.getY();
        int below = (int) Math.floor(next.getY() - 0.001);
        boolean ground = vy <= 0 && world.getType(next.getBlockX(), below, next.getBlockZ()).isSolid();
        if (ground) {
            next.setY(below + 1);
            vy = 0;
        }
        double friction = ground ? 0.546 : 0.91;
        double vx = Math.abs(v.getX() * friction) < 0.003 ? 0 : v.getX() * friction;
        double vz = Math.abs(v.getZ() * friction) < 0.003 ? 0 : v.getZ() * friction;
        setVelocity(new Vector(vx, vy, vz));
        setPosition(next);
    }

    /** Drops every AI goal. */
    public void removeAllGoals() {
        goals = false;
    }

    public boolean hasGoals() {
        return goals;
    }

    @Override
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public LivingEntity getTarget() {
        return target;
    }

    @Override
    public void setAware(boolean aware) {
        this.aware = aware;
    }
}
