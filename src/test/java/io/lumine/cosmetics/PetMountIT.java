/*
 * Tests pets and mounts on one shared server whose folder gets an MCPets pet file and a test pack
 * before start. Each test joins its own player, equips through the menu with `pick` (which waits
 * for the equip delay and the spawn), moves or ticks the player, and then finds entities by
 * matching text in the `entities` listing, reading positions with `PLACE`. `cleanUp` runs after
 * every test, quitting all online players and removing every Mob so that no entity counts or
 * positions carry over. `events` fires Bukkit damage, target and death events on the server thread
 * to compare how a pet and an ordinary mob are handled.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pets and mounts from the example pack, plus a test pack: an MCPets pet, a body-anchored
 * companion and a mount that stays when its rider gets off. Each test has its own player.
 */
class PetMountIT {

    /**
     * Matches a name followed by three numbers and "yaw="; for "WOLF world -1.00 64.00 0.50
     * yaw=..." group 1 is world and groups 2 to 4 are x, y and z.
     */
    static final Pattern PLACE = Pattern.compile(" (\\S+) (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+) yaw=");
    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        write(folder.resolve("plugins/MCPets/Pets/buddy.yml"), "Id: wolf_buddy\nEntityType: WOLF\nDisplayName: Buddy\n");
        Path pack = PluginServer.mythic(folder).resolve("packs/PetMountTest/cosmetics");
        // BodyCat is held 2 blocks ahead by its body anchor, with no sideways or upward offset.
        write(pack.resolve("pets/test.yml"), "Buddy: {Display: Buddy, Material: BONE, PetType: MCPETS, Id: wolf_buddy}\n"
                + "BodyCat: {Display: Body Cat, Material: STRING, PetType: COMPANION, EntityType: CAT, Anchor: BODY,"
                + " OffsetX: 0, OffsetY: 0, OffsetZ: 2}\n");
        // DespawnOnDismount false keeps StayPig in the world after its rider gets off.
        write(pack.resolve("mounts/test.yml"), "StayPig: {Display: Stay Pig, Material: SADDLE, EntityType: PIG, DespawnOnDismount: false}\n");
        server = PluginServer.start(folder);
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    /** Everyone leaves and every mob left goes, so a failed test leaves nothing to the next. */
    @AfterEach
    void cleanUp() {
        // Names are collected on the server thread, then each player is quit through a command
        // outside that call.
        server.call(() -> server.getServer().getOnlinePlayers().stream().map(Player::getName).toList())
                .forEach(name -> server.run("quit " + name));
        server.call(() -> {
            // Only Mob instances are removed, so pets, mounts and spawned mobs go and players are
            // left to the quits above.
            server.getServer().getAllEntities().stream().filter(e -> e instanceof Mob).forEach(Entity::remove);
            return null;
        });
    }

    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** Joins a player who may use /cosmetics, /pet and /mount and owns the named cosmetics. */
    static void player(String name, String type, String... ids) {
        server.run("join " + name);
        server.run("perm " + name + " mythiccosmetics.command.base true");
        // The type is the cosmetic type word of the unlock command, such as pet or mount.
        for (String id : ids) server.run("myc unlock " + name + " " + type + " " + id);
    }

    /** Opens /cosmetics, the category in that slot (21 mounts, 22 pets) and clicks the named entry. */
    static void pick(String player, int category, String display) {
        server.run("as " + player + " /cosmetics");
        server.run("click " + player + " " + category);
        String inv = server.run("inv " + player);
        // With (?m), ^ matches at each line start, and the display name is quoted so its
        // characters match literally.
        Matcher m = Pattern.compile("(?m)^(\\d+): \\S+ \"" + Pattern.quote(display) + "\"").matcher(inv);
        assertTrue(m.find(), inv);
        server.run("click " + player + " " + m.group(1));
        server.tick(8); // the equip delay, then the spawn
    }

    /** The `entities` line holding every part, or null. */
    static String entity(String... parts) {
        for (String line : server.run("entities").split("\n")) {
            // Returns the first line that contains every part.
            if (Arrays.stream(parts).allMatch(line::contains)) return line;
        }
        return null;
    }

    static double[] place(String line) {
        Matcher m = PLACE.matcher(line);
        assertTrue(m.find(), line);
        // For the wolf line above this gives {-1.0, 64.0, 0.5}.
        return new double[] {Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))};
    }

    @Test
    void equippedPetSpawnsBesideItsOwnerAndFollows() {
        player("Ann", "pet", "LoyalWolf");
        pick("Ann", 22, "Loyal Wolf");
        // Beside the owner: facing south, to the west by the default 1.5.
        assertNotNull(entity("WOLF world -1.00 64.00 0.50", "name=\"Loyal Wolf\""));

        server.run("move Ann 8 64 0.5");
        server.tick(60);
        double[] at = place(entity("name=\"Loyal Wolf\""));
        // After 60 ticks of walking, the wolf is between x 5 and 8, close behind Ann at x 8.
        assertTrue(at[0] >= 5 && at[0] <= 8, Arrays.toString(at));

        server.run("tp Ann 40 64 40");
        server.tick(3);
        // Three ticks after a teleport, the pet stands on the owner's exact spot.
        assertNotNull(entity("WOLF world 40.00 64.00 40.00", "Loyal Wolf"));

        // Past TeleportDistance (16) it is brought beside the owner.
        server.run("move Ann 80 64 40");
        server.tick(11);
        // 78.50 is the owner's x 80 less the default offset of 1.5.
        assertNotNull(entity("WOLF world 78.50 64.00 40.00", "Loyal Wolf"));

        server.run("quit Ann");
        // The pet is removed as soon as its owner quits, without any ticks.
        assertNull(entity("Loyal Wolf"));
    }

    @Test
    void petGoesOnWorldChangeSpectatorAndUnequipAndComesBack() {
        player("Bob", "pet", "LoyalWolf");
        pick("Bob", 22, "Loyal Wolf");
        server.run("tp Bob 0 64 0 world_nether");
        server.tick(1);
        // The pet is gone one tick after the world change and is back in the nether within another
        // 12.
        assertNull(entity("Loyal Wolf"));
        server.tick(12);
        assertNotNull(entity("WOLF world_nether", "Loyal Wolf"));

        server.call(() -> { server.getPlayer("Bob").setGameMode(GameMode.SPECTATOR); return null; });
        // Switching to spectator removes the pet at once; after returning to survival it is back
        // within 7 ticks.
        assertNull(entity("Loyal Wolf"));
        server.call(() -> { server.getPlayer("Bob").setGameMode(GameMode.SURVIVAL); return null; });
        server.tick(7);
        assertNotNull(entity("Loyal Wolf"));

        server.run("as Bob /cosmetics");
        server.run("click Bob 22");
        server.run("click Bob 49"); // Remove Cosmetic
        server.tick(8);
        assertNull(entity("Loyal Wolf"));
    }

    @Test
    void companionIsHeldAtItsOffsetByHeadOrBody() {
        player("Cid", "pet", "ShoulderCat", "BodyCat");
        pick("Cid", 22, "Shoulder Cat");
        // Facing west, 1 to the right (north) and 0.5 up.
        server.run("move Cid 3 64 0.5 90 0");
        server.tick(1);
        // One tick is enough for the companion to reach its anchored spot.
        assertNotNull(entity("CAT world 3.00 64.50 -0.50"));

        // A body anchor keeps the offset level whatever the pitch: 2 ahead (west).
        pick("Cid", 22, "Body Cat");
        server.run("move Cid 5 64 0.5 90 60");
        server.tick(1);
        // x 3.00 is 5 minus the 2-block offset, and y stays at 64.00 even though the pitch is 60.
        assertNotNull(entity("CAT world 3.00 64.00 0.50"));
        server.run("quit Cid");
        assertNull(entity("CAT"));
    }

    @Test
    void petCommandDismissesSummonsAndRefusesWithoutPet() {
        player("Dan", "pet", "LoyalWolf", "Buddy");
        assertTrue(server.run("as Dan /pet").contains("You do not have a pet equipped."));

        pick("Dan", 22, "Loyal Wolf");
        assertTrue(server.run("as Dan /pet").contains("Dismissed your pet."));
        assertNull(entity("Loyal Wolf"));

        // An MCPets pet is handed to MCPets; /pet brings it out again in place of the old one.
        pick("Dan", 22, "Buddy");
        // The pet carries the DisplayName from the MCPets file.
        assertNotNull(entity("WOLF", "name=\"Buddy\""));
        assertTrue(server.run("as Dan /pet").contains("Summoned your pet Buddy."));
        String all = server.run("entities");
        // Splitting with limit -1 keeps trailing pieces, so the piece count less one is the number
        // of Buddy entities, which must be exactly one.
        assertEquals(1, all.split("name=\"Buddy\"", -1).length - 1, all);

        // Taken off, it is taken away from MCPets too.
        server.run("as Dan /cosmetics");
        server.run("click Dan 22");
        server.run("click Dan 49");
        assertNull(entity("name=\"Buddy\""));
    }

    @Test
    void mountCarriesItsRiderObeysInputAndIsDismissed() {
        player("Eve", "mount", "PigRide");
        assertTrue(server.run("as Eve /mount").contains("You do not have a mount equipped."));
        pick("Eve", 21, "Pig Ride");
        assertTrue(server.run("as Eve /mount").contains("Summoned your mount"));
        server.tick(1);
        // The pig spawns at 0.5 64 0.5 with Eve's entity id as its only passenger.
        assertNotNull(entity("PIG world 0.50 64.00 0.50", "passengers=[" + server.getPlayer("Eve").getEntityId() + "]"));

        server.run("input Eve forward");
        server.tick(4);
        // An input command with no key releases the forward key.
        server.run("input Eve");
        double[] pig = place(entity("PIG", "passengers"));
        assertTrue(pig[2] > 1.5, Arrays.toString(pig)); // south, the way Eve faces
        // The rider's z matches the pig's within 1e-6, so she moves with it.
        assertEquals(pig[2], place(entity("PLAYER Eve"))[2], 1e-6);

        server.run("jump Eve");
        server.tick(1);
        // One tick after the jump the pig is above 64.2; 30 ticks later it is back on the ground
        // at 64.
        assertTrue(place(entity("PIG", "passengers"))[1] > 64.2);
        server.tick(30);
        assertEquals(64.0, place(entity("PIG", "passengers"))[1], 1e-6);

        assertTrue(server.run("as Eve /mount").contains("Dismissed your mount."));
        assertNull(entity("PIG"));
        // After dismissal Eve's line shows no vehicle.
        assertFalse(entity("PLAYER Eve").contains("vehicle="));
    }

    @Test
    void mountStaysOrGoesOnDismountGoesAcrossWorldsAndCanBeDisabled() throws Exception {
        player("Fay", "mount", "StayPig", "PigRide");
        pick("Fay", 21, "Stay Pig");
        server.run("as Fay /mount");
        server.tick(1);
        server.run("sneak Fay");
        server.tick(1);
        server.run("sneak Fay");
        // Sneaking got Fay off, and StayPig does not despawn on dismount, so the pig is still
        // there with no passengers.
        String pig = entity("PIG");
        assertNotNull(pig);
        assertFalse(pig.contains("passengers"), pig);
        // Back on the mount that is out, moved onto it.
        server.run("tp Fay 3 64 3");
        assertTrue(server.run("as Fay /mount").contains("Summoned your mount"));
        // /mount puts Fay back on the pig already out, at its spot 0.5 64 0.5, rather than
        // spawning a new one.
        assertNotNull(entity("PLAYER Fay world 0.50 64.00 0.50", "vehicle="));
        server.run("tp Fay 0 64 0 world_nether");
        // Changing worlds removes the mount.
        assertNull(entity("PIG"));

        pick("Fay", 21, "Pig Ride");
        server.run("as Fay /mount");
        server.tick(1);
        server.run("sneak Fay");
        server.tick(2);
        server.run("sneak Fay");
        // Pig Ride keeps the default despawn on dismount, so it goes once Fay gets off.
        assertNull(entity("PIG"));

        Path config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        String text = Files.readString(config);
        // Turns the /mount command off for this test; the original text is written back and
        // reloaded in finally.
        Files.writeString(config, text.replace("Mount: true", "Mount: false"));
        try {
            server.run("myc reload");
            String out = server.run("as Fay /mount");
            assertTrue(out.contains("The /mount command is currently disabled."), out);
            server.tick(2);
            // A refused /mount does not spawn the mount either.
            assertNull(entity("PIG"));
        } finally {
            Files.writeString(config, text);
            server.run("myc reload");
        }
    }

    @Test
    void petsTakeNoDamageDropNothingAndTargetNoOne() {
        player("Gus", "pet", "LoyalWolf");
        pick("Gus", 22, "Loyal Wolf");
        boolean[] pet = events("Loyal Wolf");
        // For the pet, damage and targeting are cancelled and its death has no drops or
        // experience.
        assertTrue(pet[0] && pet[1] && pet[2], Arrays.toString(pet));
        // A zombie is spawned at Gus's location as an ordinary mob to compare against.
        server.call(() -> server.getServer().getWorld("world").spawnEntity(server.getPlayer("Gus").getLocation(), EntityType.ZOMBIE));
        boolean[] other = events("ZOMBIE");
        assertFalse(other[0] || other[1] || other[2], Arrays.toString(other));
    }

    /** Damage cancelled, target cancelled, death without drops, for the entity whose line holds the text. */
    static boolean[] events(String text) {
        // The line has one leading character before the entity id, which runs up to the first
        // space.
        int id = Integer.parseInt(entity(text).substring(1).split(" ")[0]);
        return server.call(() -> {
            LivingEntity e = (LivingEntity) server.getServer().getAllEntities().stream()
                    .filter(x -> x.getEntityId() == id).findFirst().orElseThrow();
            EntityDamageEvent damage = new EntityDamageEvent(e, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 4);
            EntityTargetEvent target = new EntityTargetEvent(e, server.getPlayer("Gus"), EntityTargetEvent.TargetReason.CLOSEST_PLAYER);
            EntityDeathEvent death = new EntityDeathEvent(e, new ArrayList<>(List.of(new ItemStack(Material.BONE))), 5);
            // callEvent returns false when a listener cancelled the event, so the first two values
            // are negated; the death counts only if it was not cancelled and left no drops and no
            // experience.
            return new boolean[] {!damage.callEvent(), !target.callEvent(),
                    death.callEvent() && death.getDrops().isEmpty() && death.getDroppedExp() == 0};
        });
    }
}
