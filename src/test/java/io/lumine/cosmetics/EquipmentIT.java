/*
 * Checks equipment cosmetics and back accessories by reading the packets and entities the server
 * sends, with Alex as a viewer who stays online. wearer joins a player, drains both players'
 * packets and returns the wearer's entity id; pick then equips through the menu by finding an
 * entry's slot in the inventory listing. Tests compare later packet text with the equipment() and
 * riders() helpers, so each one drains packets before the step it checks. The MythicArmor test
 * reads raw outbound packets from a player's channel to inspect the item meta each viewer
 * receives.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.mythic.mythicArmor.api.MythicArmorAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Equipment cosmetics and back accessories on the newest version, with MythicArmor present. Alex
 * watches; each test has its own wearer.
 */
class EquipmentIT {

    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        server = PluginServer.start(PluginServer.newFolder());
        server.run("join Alex");
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    /** Joins a wearer who may open the menu, with the pending packets of both drained. */
    static int wearer(String name) {
        server.run("join " + name);
        server.run("perm " + name + " mythiccosmetics.command.base true");
        server.tick(2);
        packets(name);
        packets("Alex");
        // The entity id is what equipment packets and rider lines refer to.
        return server.getPlayer(name).getEntityId();
    }

    /** Opens /cosmetics, the category in that slot, and clicks the entry shown with that name. */
    static void pick(String player, int category, String display) {
        server.run("as " + player + " /cosmetics");
        server.run("click " + player + " " + category);
        String inv = server.run("inv " + player);
        // Matches inventory lines of the form slot, material, then the quoted display name, and
        // takes the slot number.
        Matcher m = Pattern.compile("(?m)^(\\d+): \\S+ \"" + Pattern.quote(display) + "\"").matcher(inv);
        assertTrue(m.find(), inv);
        server.run("click " + player + " " + m.group(1));
        server.tick(6); // the equip delay
    }

    static String packets(String player) {
        return server.run("packets " + player);
    }

    static String equipment(int entity, String slot, String material) {
        // Leaves the item open after the material so counts and components do not affect the
        // match.
        return "ClientboundSetEquipmentPacket[entity=" + entity + ", slots=[(" + slot + ", ItemStack[" + material;
    }

    @Test
    void eachSlotShowsToViewerAndWearerAndUnequipSendsTheRealItem() {
        int id = wearer("Steve");
        // Columns: cosmetic type, id, category slot in the menu, display name, equipment slot in
        // the packet, and shown material.
        Object[][] slots = {
                {"hat", "CrownHat", 10, "Golden Crown", "HEAD", "GOLDEN_HELMET"},
                {"offhand", "LuckyTotem", 12, "Lucky Totem", "OFFHAND", "TOTEM_OF_UNDYING"},
                {"chestplate", "GoldenCuirass", 13, "Golden Cuirass", "CHEST", "GOLDEN_CHESTPLATE"},
                {"leggings", "ChainLeggings", 14, "Chain Leggings", "LEGS", "CHAINMAIL_LEGGINGS"},
                {"boots", "GoldenBoots", 15, "Golden Boots", "FEET", "GOLDEN_BOOTS"}};
        for (Object[] s : slots) {
            server.run("myc unlock Steve " + s[0] + " " + s[1]);
            pick("Steve", (int) s[2], (String) s[3]);
            String shown = "(" + s[4] + ", ItemStack[" + s[5];
            for (String viewer : new String[] {"Steve", "Alex"}) {
                // Reading the packets also drains them, so the next slot's check only sees its own
                // packets.
                String out = packets(viewer);
                assertTrue(out.contains("ClientboundSetEquipmentPacket[entity=" + id) && out.contains(shown), s[1] + " to " + viewer + ":\n" + out);
            }
        }
        for (Object[] s : slots) {
            pick("Steve", (int) s[2], "Remove Cosmetic");
            for (String viewer : new String[] {"Steve", "Alex"}) {
                String out = packets(viewer);
                // Removing a cosmetic sends AIR, as Steve wears no real item in any slot.
                assertTrue(out.contains("(" + s[4] + ", ItemStack[AIR])"), s[1] + " off for " + viewer + ":\n" + out);
            }
        }
        server.run("quit Steve");
    }

    @Test
    void newViewersAndATeleportGetTheCosmeticsAndOwnSlotsAreRewritten() {
        int id = wearer("Herb");
        server.run("myc unlock Herb hat CrownHat");
        server.run("myc unlock Herb offhand LuckyTotem");
        pick("Herb", 10, "Golden Crown");
        pick("Herb", 12, "Lucky Totem");

        server.run("join Bob");
        String bob = packets("Bob");
        // Looks for the player spawn for Herb first, then requires the hat packet to come after it
        // in Bob's stream.
        int spawn = bob.indexOf("type=minecraft:player", bob.indexOf("ClientboundAddEntityPacket[id=" + id + ","));
        assertTrue(spawn > 0 && bob.indexOf(equipment(id, "HEAD", "GOLDEN_HELMET"), spawn) > 0, bob);
        server.run("quit Bob");

        packets("Herb");
        packets("Alex");
        server.run("tp Herb 4 64 4");
        server.tick(1);
        assertTrue(packets("Alex").contains(equipment(id, "HEAD", "GOLDEN_HELMET")));

        // A real helmet keeps its item but shows the hat's model in the wearer's own slot 5;
        // viewers still see the hat, and get the helmet back when the hat comes off.
        server.call(() -> {
            server.getPlayer("Herb").getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
            return null;
        });
        server.tick(1);
        String own = packets("Herb");
        // Slot 5 of the player's own inventory is the head slot; the iron helmet keeps its type
        // but carries the hat's item model.
        assertTrue(own.contains("slot=5, item=ItemStack[IRON_HELMET x1, minecraft:item_model=minecraft:golden_helmet"), own);
        assertTrue(packets("Alex").contains(equipment(id, "HEAD", "GOLDEN_HELMET")));

        server.run("tp Herb 4 64 4 0 0 world_nether");
        String content = packets("Herb");
        Matcher m = Pattern.compile("ClientboundContainerSetContentPacket\\[.*").matcher(content);
        assertTrue(m.find(), content);
        // A world change resends the whole inventory, with the cosmetic model still on the real
        // helmet and the totem in place.
        assertTrue(m.group().contains("ItemStack[TOTEM_OF_UNDYING x1") && m.group().contains("ItemStack[IRON_HELMET x1, minecraft:item_model=minecraft:golden_helmet"), m.group());

        server.run("tp Herb 4 64 4 0 0 world");
        packets("Alex");
        pick("Herb", 10, "Remove Cosmetic");
        // With the hat removed, viewers see the real iron helmet.
        assertTrue(packets("Alex").contains("(HEAD, ItemStack[IRON_HELMET"));
        server.run("quit Herb");
    }

    @Test
    void backAccessoryRidesWithEachRendererAndLeavesOnUnequipWorldChangeAndQuit() {
        int id = wearer("Gus");
        server.run("myc unlock Gus back Backpack");
        server.run("myc unlock Gus back AngelWings");

        pick("Gus", 11, "Backpack");
        List<String> riders = riders(id);
        assertEquals(1, riders.size(), riders.toString());
        assertTrue(riders.get(0).contains("ARMOR_STAND") && riders.get(0).contains("seen-by=[Alex, Gus]"), riders.toString());

        // On the newest version the passenger packets keep the back entity even when the server
        // has dropped it.
        int back = Integer.parseInt(riders.get(0).substring(1, riders.get(0).indexOf(' ')));
        packets("Alex");
        // Ejects on the server side only; the passenger packet sent to Alex still lists the back
        // entity.
        server.call(() -> server.getPlayer("Gus").eject());
        assertTrue(packets("Alex").contains("ClientboundSetPassengersPacket[vehicle=" + id + ", passengers=[" + back + "]]"));

        // The display renderer: a shared entity the wearer does not see and a wearer-only one
        // with the WearerItem, at the accessory's offset.
        pick("Gus", 11, "Angel Wings");
        riders = riders(id);
        assertEquals(2, riders.size(), riders.toString());
        assertTrue(riders.get(0).contains("ITEM_DISPLAY") && riders.get(0).contains("hidden-from=[Gus]"), riders.toString());
        assertTrue(riders.get(1).contains("ITEM_DISPLAY") && riders.get(1).contains("hidden-from=[Alex]"), riders.toString());
        List<Object> items = server.call(() -> {
            List<Object> out = new ArrayList<>();
            for (Entity e : server.getPlayer("Gus").getPassengers()) {
                ItemDisplay d = (ItemDisplay) e;
                out.add(d.getItemStack().getType());
                out.add(d.getTransformation().getTranslation().z());
            }
            return out;
        });
        // The passengers read in getPassengers order show ELYTRA at z offset -0.25 and FEATHER at
        // 0.
        assertEquals(List.of(Material.ELYTRA, -0.25f, Material.FEATHER, 0f), items);

        pick("Gus", 11, "Remove Cosmetic");
        assertTrue(riders(id).isEmpty());

        pick("Gus", 11, "Backpack");
        server.run("tp Gus 2 64 2 0 0 world_nether");
        // A few ticks let the accessory follow the player into the Nether before the riders are
        // listed.
        server.tick(3);
        riders = riders(id);
        assertTrue(riders.size() == 1 && riders.get(0).contains("world_nether"), riders.toString());
        server.run("quit Gus");
        // Quitting removes the rider along with the player.
        assertTrue(riders(id).isEmpty());
    }

    @Test
    void mythicArmorShowsTheArmourCosmeticAndEachViewersVariant() {
        int id = wearer("Mia");
        server.run("myc unlock Mia chestplate GoldenCuirass");
        pick("Mia", 13, "Golden Cuirass");
        NamespacedKey key = new NamespacedKey("mythicarmor", "viewer");
        String alex = server.getPlayer("Alex").getUniqueId().toString();
        // Alex's copy of the chestplate is marked with Alex's own UUID under the
        // mythicarmor:viewer key.
        assertEquals(alex, viewerMark(server.getPlayer("Alex"), id, key, Material.GOLDEN_CHESTPLATE));
        Player mia = server.getPlayer("Mia");
        // The wearer's own copy carries no viewer mark.
        assertEquals(null, viewerMark(mia, id, key, Material.GOLDEN_CHESTPLATE));
        MythicArmorAPI api = Bukkit.getServicesManager().load(MythicArmorAPI.class);
        assertEquals(Material.GOLDEN_CHESTPLATE, server.call(() -> api.getShownItem(mia, EquipmentSlot.CHEST).getType()));
        ItemStack head = server.call(() -> api.getShownItem(mia, EquipmentSlot.HEAD));
        // The shown item for an empty slot may be null or AIR; both count as nothing shown.
        assertTrue(head == null || head.getType() == Material.AIR, String.valueOf(head));

        server.call(() -> {
            mia.getInventory().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            return null;
        });
        server.tick(1);
        packets("Alex");
        // Draining both queues here means viewerMark below reads only what the removal sent.
        packets("Mia");
        pick("Mia", 13, "Remove Cosmetic");
        assertEquals(alex, viewerMark(server.getPlayer("Alex"), id, key, Material.IRON_CHESTPLATE));
        // After removal each viewer gets the real iron chestplate, again marked only for Alex.
        assertEquals(null, viewerMark(mia, id, key, Material.IRON_CHESTPLATE));
        server.run("quit Mia");
    }

    /** The MythicArmor viewer mark on the chest item, of that material, the player was last sent for that entity. */
    static String viewerMark(Player to, int entity, NamespacedKey key, Material material) {
        ItemStack last = server.call(() -> {
            ItemStack item = null;
            var channel = ((org.bukkit.craftbukkit.entity.CraftPlayer) to).getChannel();
            // Reads every queued outbound message off the player's channel, which empties it, and
            // keeps the last chest item sent for that entity.
            for (Object msg = channel.readOutbound(); msg != null; msg = channel.readOutbound()) {
                if (msg instanceof ClientboundSetEquipmentPacket p && p.getEntity() == entity) {
                    for (var pair : p.getSlots()) {
                        if (pair.getFirst() == net.minecraft.world.entity.EquipmentSlot.CHEST) item = pair.getSecond().getBukkitStack();
                    }
                }
            }
            return item;
        });
        assertEquals(material, last.getType());
        return last.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    /** The `entities` lines of what rides the entity, in id order. */
    static List<String> riders(int vehicle) {
        List<String> out = new ArrayList<>();
        for (String line : server.run("entities").split("\n")) {
            // The spaces around the id keep vehicle 12 from matching a line for vehicle 123.
            if (line.contains(" vehicle=" + vehicle + " ")) out.add(line.strip());
        }
        return out;
    }
}
