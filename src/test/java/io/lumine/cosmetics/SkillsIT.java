/*
 * Runs each cosmetic mechanic with cast and each condition with check on one server, comparing the
 * trimmed console output. A cast returns a result name such as SUCCESS, INVALID_CONFIG or
 * CONDITION_FAILED, and a check returns true or false. Attribute spellings vary between calls (a
 * and amount, t and type, k, key, c, id and cosmetic), so each test covers several aliases. Each
 * test joins its own player, so balances, unlocks, pets and mounts stay separate.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's skill mechanics and conditions, run through the framework stand-in's {@code cast}
 * and {@code check} verbs by name, alias and attributes.
 */
class SkillsIT {

    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        Path folder = PluginServer.newFolder();
        Path blueprints = Files.createDirectories(folder.resolve("plugins/ModelEngine/blueprints"));
        // Only wave is defined, which is why the Dance emote later fails to start.
        Files.writeString(blueprints.resolve("cosmetic_emotes.yml"),
                "bones: {body: [player_limb]}\nanimations:\n  wave: {length: 2.0, loop: once}\n");
        server = PluginServer.start(folder);
        server.tick(1);
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    /** What a console line printed, trimmed. */
    static String run(String line) {
        // Trimmed so results compare exactly. Some refusals are checked with endsWith, which still
        // passes if text comes before the result name.
        return server.run(line).trim();
    }

    @Test
    void currencyMechanicsChangeTheBalanceThatTheConditionReads() {
        server.run("join Cora");
        // Trace: 50 is added, so 50 passes and 51 fails. Taking 20 leaves 30, so 31 fails. Setting
        // 7 makes 8 fail, and with no amount the condition still holds at 7.
        assertEquals("SUCCESS", run("cast Cora addCosmeticCurrency{a=50}"));
        assertEquals("true", run("check Cora hasCosmeticCurrency{amount=50}"));
        assertEquals("false", run("check Cora hasCosmeticCurrency{a=51}"));
        assertEquals("SUCCESS", run("cast Cora takeCosmeticCurrency{amount=20}"));
        assertEquals("false", run("check Cora hasCosmeticCurrency{a=31}"));
        assertEquals("SUCCESS", run("cast Cora setCosmeticCurrency{a=7}"));
        assertEquals("false", run("check Cora hasCosmeticCurrency{a=8}"));
        assertEquals("true", run("check Cora hasCosmeticCurrency"));
    }

    @Test
    void unlockCosmeticUnlocksWhatHasCosmeticAsksFor() {
        server.run("join Uma");
        assertEquals("false", run("check Uma hasCosmetic{t=HAT;k=CrownHat}"));
        assertEquals("SUCCESS", run("cast Uma unlockCosmetic{type=HAT;key=CrownHat}"));
        // The condition matches type and key regardless of case, and is false without a type or
        // with an unknown one.
        assertEquals("true", run("check Uma hasCosmetic{type=hat;cosmetic=crownhat}"));
        assertEquals("false", run("check Uma hasCosmetic{k=CrownHat}"));
        assertEquals("false", run("check Uma hasCosmetic{t=BOGUS;k=CrownHat}"));
        // Unlocking is refused as a config error for an unknown key, an unknown type or a missing
        // type.
        assertTrue(run("cast Uma unlockCosmetic{t=HAT;c=Nope}").endsWith("INVALID_CONFIG"));
        assertTrue(run("cast Uma unlockCosmetic{t=BOGUS;id=CrownHat}").endsWith("INVALID_CONFIG"));
        assertTrue(run("cast Uma unlockCosmetic{k=CrownHat}").endsWith("INVALID_CONFIG"));
    }

    @Test
    void unlockRandomCosmeticUnlocksEachLockedOneOnceThenRefuses() {
        server.run("join Rex");
        // STICKER holds GG and Star, so two casts unlock both in some order and the third finds
        // nothing left.
        assertEquals("SUCCESS", run("cast Rex unlockRandomCosmetic{t=STICKER}"));
        assertEquals("SUCCESS", run("cast Rex unlockRandomCosmetic{t=STICKER}"));
        assertEquals("true", run("check Rex hasCosmetic{t=STICKER;k=GG}"));
        assertEquals("true", run("check Rex hasCosmetic{t=STICKER;k=Star}"));
        assertTrue(run("cast Rex unlockRandomCosmetic{t=STICKER}").endsWith("INVALID_CONFIG"));
        assertTrue(run("cast Rex unlockRandomCosmetic").endsWith("INVALID_CONFIG"));
    }

    @Test
    void unlockEffectShowsTheItemInATotemPopForItemsAndStickersOnly() {
        server.run("join Tia");
        // Each packets call returns what was sent since the previous one, so this call clears
        // earlier packets before the effect.
        server.run("packets Tia");
        assertEquals("SUCCESS", run("cast Tia cosmeticUnlockEffect{k=CrownHat}"));
        String sent = server.run("packets Tia");
        // The item is shown through slot 45 and the pop event, and a sticker shows as paper.
        assertTrue(sent.contains("slot=45, item=ItemStack[GOLDEN_HELMET") && sent.contains("eventId=35"), sent);
        assertEquals("SUCCESS", run("cast Tia cosmeticUnlockEffect{t=STICKER;cosmetic=GG}"));
        assertTrue(server.run("packets Tia").contains("slot=45, item=ItemStack[PAPER"));
        // Emotes have no item to show and are refused. A key alone works for CrownHat but not for
        // Wave.
        assertEquals("INVALID_CONFIG", run("cast Tia cosmeticUnlockEffect{t=EMOTE;k=Wave}"));
        assertTrue(run("cast Tia cosmeticUnlockEffect{t=BOGUS;k=CrownHat}").endsWith("INVALID_CONFIG"));
        assertTrue(run("cast Tia cosmeticUnlockEffect{k=Wave}").endsWith("INVALID_CONFIG"));
        // None of the refused casts sent a packet.
        assertEquals("", server.run("packets Tia"));
    }

    @Test
    void summonAndDismissPetAnswerHasActivePet() {
        server.run("join Pia");
        assertEquals("false", run("check Pia hasActivePet"));
        assertEquals("SUCCESS", run("cast Pia summonPet{k=LoyalWolf}"));
        // Two ticks let the pet spawn.
        server.tick(2);
        assertTrue(server.run("entities").contains("WOLF"));
        // hasPet works as an alias with a case-insensitive key, while a different pet's key is
        // false.
        assertEquals("true", run("check Pia hasPet{pet=loyalwolf}"));
        assertEquals("false", run("check Pia hasActivePet{k=ShoulderCat}"));
        assertEquals("SUCCESS", run("cast Pia dismissPet"));
        assertEquals("false", run("check Pia hasActivePet"));
        // With no pet left, dismissing fails its condition rather than succeeding.
        assertEquals("CONDITION_FAILED", run("cast Pia dismissPet"));
        // A missing key, or a mount's key, is refused as a config error.
        assertTrue(run("cast Pia summonPet").endsWith("INVALID_CONFIG"));
        assertTrue(run("cast Pia summonPet{k=PigRide}").endsWith("INVALID_CONFIG"));
    }

    @Test
    void summonAndDismissMountAnswerHasActiveMount() {
        server.run("join Mo");
        // spawnMount is accepted as a name for summonMount. After two ticks Mo rides the mount,
        // which the listing shows as a vehicle id.
        assertEquals("SUCCESS", run("cast Mo spawnMount{mount=PigRide}"));
        server.tick(2);
        assertTrue(server.run("entities").matches("(?s).* PLAYER Mo .*vehicle=\\d+.*"));
        assertEquals("true", run("check Mo hasActiveMount{mount=pigride}"));
        assertEquals("false", run("check Mo hasActiveMount{k=SpiritHorse}"));
        assertEquals("SUCCESS", run("cast Mo dismissMount"));
        assertEquals("false", run("check Mo hasActiveMount"));
        // As with pets, a second dismiss fails its condition, and a missing key or a pet's key is
        // refused.
        assertEquals("CONDITION_FAILED", run("cast Mo dismissMount"));
        assertTrue(run("cast Mo summonMount").endsWith("INVALID_CONFIG"));
        assertTrue(run("cast Mo summonMount{k=LoyalWolf}").endsWith("INVALID_CONFIG"));
    }

    @Test
    void emoteMechanicPlaysAndEquipsTheEmoteUnlessTheStartIsRefused() {
        server.run("join Eli");
        assertEquals("false", run("check Eli hasCosmeticEquipped{t=EMOTE}"));
        // Playing the emote equips it as the player's EMOTE cosmetic. Type and key match
        // regardless of case, while a wrong key, an unknown type or a missing type give false.
        assertEquals("SUCCESS", run("cast Eli cosmeticEmote{emote=Wave}"));
        assertEquals("true", run("check Eli hasCosmeticEquipped{t=EMOTE}"));
        assertEquals("true", run("check Eli hasCosmeticEquipped{type=emote;k=wave}"));
        assertEquals("false", run("check Eli hasCosmeticEquipped{t=EMOTE;k=Dance}"));
        assertEquals("false", run("check Eli hasCosmeticEquipped{t=BOGUS}"));
        assertEquals("false", run("check Eli hasCosmeticEquipped{k=Wave}"));
        // An unknown emote is a config error, unlike Dance, which exists but cannot start.
        assertEquals("INVALID_CONFIG", run("cast Eli cosmeticEmote{emote=Nope}"));
        // Dance's animation is missing from the blueprint: the start is refused and nothing stays equipped.
        assertEquals("CONDITION_FAILED", run("cast Eli cosmeticEmote{emote=Dance}"));
        assertEquals("false", run("check Eli hasCosmeticEquipped{t=EMOTE}"));
    }

    @Test
    void openWardrobeOpensTheNamedRoomOrAnInlineOne() {
        server.run("join Wes");
        // An unknown room is refused and leaves the player outside any wardrobe.
        assertTrue(run("cast Wes openWardrobe{room=nope}").endsWith("INVALID_CONFIG"));
        assertEquals("false", run("check Wes isInWardrobe"));
        assertTrue(run("cast Wes openWardrobe{w=default}").endsWith("SUCCESS"));
        assertEquals("true", run("check Wes isInWardrobe"));
        // The default room puts the player at 0,64,-1 facing yaw 180.
        assertTrue(server.run("entities").contains(" PLAYER Wes world 0.00 64.00 -1.00 yaw=180.0"));
        server.run("join Ida");
        // With no attribute at all, the mechanic still opens a wardrobe.
        assertTrue(run("cast Ida openWardrobe").endsWith("SUCCESS"));
        assertEquals("true", run("check Ida isInWardrobe"));
    }

    @Test
    void everyMechanicAndConditionRefusesANonPlayerTarget() {
        server.run("join Nia");
        // Nia is moved to 200,64,200, away from the spot where the other players joined.
        server.run("tp Nia 200 64 200");
        server.run("cast Nia summonMount{k=PigRide}");
        server.tick(2);
        // @EIR{r=2} around Nia finds only her pig.
        for (String mechanic : new String[]{"addCosmeticCurrency{a=1}", "cosmeticEmote{emote=Wave}", "dismissMount", "dismissPet", "openWardrobe", "summonMount{k=PigRide}",
                "summonPet{k=LoyalWolf}", "unlockCosmetic{t=HAT;k=CrownHat}", "cosmeticUnlockEffect{k=CrownHat}",
                "unlockRandomCosmetic{t=HAT}"}) {
            // Every mechanic must return INVALID_TARGET for the pig, and the assertion message
            // names the mechanic that did not.
            assertEquals("INVALID_TARGET", run("cast Nia " + mechanic + " @EIR{r=2}"), mechanic);
        }
        // Each condition is false for the pig, so the message never runs.
        for (String condition : new String[]{"hasActiveMount", "hasActivePet", "hasCosmetic{t=HAT;k=CrownHat}",
                "hasCosmeticCurrency", "hasCosmeticEquipped{t=MOUNT}", "isInWardrobe"}) {
            assertEquals("CONDITION_FAILED", run("cast Nia message{m=x} @EIR{r=2} ?" + condition), condition);
        }
    }
}
