/*
 * Builds the /unorigin school command tree. For players it offers enrolment info, a school list, a
 * ranking, the challenge/accept/yield match flow and queen/jack appointment; for level-2 sources
 * it can queue a campus rebuild or spawn a principal NPC. Handlers that need a player resolve the
 * sender through self, check their own string arguments, then pass the work to MatchEvents,
 * SchoolEvents, CampusBuilder or SchoolData and turn the boolean result into Brigadier's 1 or 0.
 * The info, list and ranking handlers only read the per-server SchoolData and format coloured chat
 * lines.
 */
package com.fenveto.unorigin.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.fenveto.unorigin.entity.PrincipalEntity;
import com.fenveto.unorigin.events.MatchEvents;
import com.fenveto.unorigin.events.SchoolEvents;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.school.CampusBuilder;
import com.fenveto.unorigin.school.SchoolData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 *  Players  —  /unorigin school [info|list|ranking]
 *              /unorigin school challenge | accept | yield
 *              /unorigin school appoint <queen|jack> <target> | revoke <seat>
 *  OP       —  /unorigin school campus <wellston|agwin>      queue a campus rebuild
 *              /unorigin school principal <wellston|agwin>   place a principal NPC
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SchoolCommands {

    /** Sender's player or null after sending feedback. */
    private static ServerPlayer self(CommandSourceStack source) {
        // A source with no player behind it makes this lookup throw. Catching it here means every
        // caller only tests for null and returns 0, and because the error is already sent, callers
        // must not send a second one.
        try {
            return source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("[UnOrigin] Must be run by a player."));
            return null;
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The unorigin root literal is also registered by other classes, and Brigadier merges
        // same-named literals. The bare school node runs info, so /unorigin school and /unorigin
        // school info behave the same.
        dispatcher.register(Commands.m_82127_("unorigin")
                // /unorigin school ...
                .then(Commands.m_82127_("school")
                        .executes(ctx -> info(ctx.getSource()))
                        .then(Commands.m_82127_("info").executes(ctx -> info(ctx.getSource())))
                        .then(Commands.m_82127_("list").executes(ctx -> list(ctx.getSource())))
                        .then(Commands.m_82127_("ranking").executes(ctx -> ranking(ctx.getSource())))
                        // /unorigin school challenge | accept | yield
                        .then(Commands.m_82127_("challenge").executes(ctx -> {
                            ServerPlayer p = self(ctx.getSource());
                            if (p == null) return 0;
                            // The command returns 1 only when MatchEvents reports success, so a
                            // refused challenge counts as a failed command for anything that
                            // checks the result. accept and yield below follow the same pattern.
                            return MatchEvents.challenge(p) ? 1 : 0;
                        }))
                        .then(Commands.m_82127_("accept").executes(ctx -> {
                            ServerPlayer p = self(ctx.getSource());
                            if (p == null) return 0;
                            return MatchEvents.accept(p) ? 1 : 0;
                        }))
                        .then(Commands.m_82127_("yield").executes(ctx -> {
                            ServerPlayer p = self(ctx.getSource());
                            if (p == null) return 0;
                            return MatchEvents.yieldMatch(p) ? 1 : 0;
                        }))
                        // /unorigin school appoint <queen|jack> <target>
                        .then(Commands.m_82127_("appoint")
                                .then(Commands.m_82129_("seat", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"queen", "jack"}, b))
                                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                .executes(ctx -> {
                                                    ServerPlayer p = self(ctx.getSource());
                                                    if (p == null) return 0;
                                                    // The seat is lower-cased before the check, so QUEEN
                                                    // or Jack is accepted. The suggestions are only
                                                    // hints, since word() takes any single word, which
                                                    // is why the explicit queen/jack check is needed.
                                                    String seat = StringArgumentType.getString(ctx, "seat").toLowerCase();
                                                    if (!seat.equals("queen") && !seat.equals("jack")) {
                                                        ctx.getSource().m_81352_(Component.m_237113_(
                                                                "[UnOrigin] Seat must be queen or jack."));
                                                        return 0;
                                                    }
                                                    // This resolves the target argument to a single
                                                    // ServerPlayer. Whether the appointment is allowed
                                                    // at all is left to SchoolEvents.appoint, which
                                                    // receives the already normalised seat name.
                                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                                                    return SchoolEvents.appoint(p, target, seat) ? 1 : 0;
                                                })))
                        )
                        // /unorigin school revoke <seat>
                        .then(Commands.m_82127_("revoke")
                                .then(Commands.m_82129_("seat", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"queen", "jack"}, b))
                                        .executes(ctx -> {
                                            ServerPlayer p = self(ctx.getSource());
                                            if (p == null) return 0;
                                            // The normalisation and check match appoint's, so both
                                            // commands accept exactly the same seat spellings.
                                            String seat = StringArgumentType.getString(ctx, "seat").toLowerCase();
                                            if (!seat.equals("queen") && !seat.equals("jack")) {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "[UnOrigin] Seat must be queen or jack."));
                                                return 0;
                                            }
                                            return SchoolEvents.revoke(p, seat) ? 1 : 0;
                                        })))
                        // /unorigin school campus <wellston|agwin>   (OP)
                        .then(Commands.m_82127_("campus")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("school", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(SchoolData.SCHOOL_IDS, b))
                                        .executes(ctx -> {
                                            // The campus command never calls self, so it also runs
                                            // from a source with no player. It only needs the
                                            // server.
                                            String id = StringArgumentType.getString(ctx, "school").toLowerCase();
                                            if (!SchoolData.isSchool(id)) {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "[UnOrigin] Unknown school. Use wellston or agwin."));
                                                return 0;
                                            }
                                            // The rebuild is only queued here, so the command
                                            // reports success at once. The feedback tells the
                                            // operator that the campus is raised later, once
                                            // someone stands within 80 blocks of the site.
                                            CampusBuilder.forceRebuild(ctx.getSource().m_81377_(), id);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    "[UnOrigin] " + SchoolData.displayOf(id)
                                                            + " campus queued. Stand within 80 blocks of the site to raise it."), false);
                                            return 1;
                                        })))
                        // /unorigin school principal <wellston|agwin>   (OP)
                        .then(Commands.m_82127_("principal")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("school", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(SchoolData.SCHOOL_IDS, b))
                                        .executes(ctx -> {
                                            // Unlike campus, principal needs a player, because the
                                            // NPC is created in the sender's level at the sender's
                                            // position.
                                            ServerPlayer p = self(ctx.getSource());
                                            if (p == null) return 0;
                                            String id = StringArgumentType.getString(ctx, "school").toLowerCase();
                                            if (!SchoolData.isSchool(id)) {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "[UnOrigin] Unknown school. Use wellston or agwin."));
                                                return 0;
                                            }
                                            PrincipalEntity npc = new PrincipalEntity(ModEntities.PRINCIPAL.get(), p.m_284548_());
                                            // The variant is 1 for agwin and 0 for any other id
                                            // that passed isSchool. It is set before the feedback
                                            // line, which reads npc.principalName().
                                            npc.setVariant(id.equals("agwin") ? 1 : 0);
                                            // Positions the NPC at the sender's coordinates before
                                            // it is added to the level, so it appears where the
                                            // operator is standing.
                                            npc.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);
                                            p.m_284548_().m_7967_(npc);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    "[UnOrigin] Placed " + npc.principalName() + "."), false);
                                            return 1;
                                        })))
                )
        );
    }

    private static int info(CommandSourceStack source) {
        ServerPlayer p = self(source);
        if (p == null) return 0;
        // SchoolData is fetched from the server on each call, so the output reflects current
        // membership.
        SchoolData data = SchoolData.get(p.m_20194_());
        SchoolData.School s = data.byMember(p.m_20148_());
        // A player with no school is not an error here: info sends a hint and still returns 1,
        // whereas ranking returns 0 for the same case.
        if (s == null) {
            source.m_288197_(() -> Component.m_237113_(
                    "§7You are not enrolled. Seek out a principal to enroll."), false);
            return 1;
        }
        // seatOf gives null for a student who holds no seat, which is shown as none.
        String seat = s.seatOf(p.m_20148_());
        source.m_288197_(() -> Component.m_237113_("§e" + s.display() + "§7 | students: §f"
                + s.members.size() + "§7 | your seat: §f" + (seat == null ? "none" : seat)), false);
        // Vacant seats are stored as empty names, not null, so each name is tested with isEmpty
        // before it is printed.
        source.m_288197_(() -> Component.m_237113_("§6King: §f"
                + (s.kingName.isEmpty() ? "vacant" : s.kingName)
                + "§d  Queen: §f" + (s.queenName.isEmpty() ? "vacant" : s.queenName)
                + "§7  Jack: §f" + (s.jackName.isEmpty() ? "vacant" : s.jackName)), false);
        return 1;
    }

    private static int list(CommandSourceStack source) {
        // list does not call self, so any source can run it, and it prints one line per entry of
        // SchoolData.SCHOOL_IDS.
        SchoolData data = SchoolData.get(source.m_81377_());
        for (String id : SchoolData.SCHOOL_IDS) {
            SchoolData.School s = data.school(id);
            // Coordinates are added only once campusBuilt is set. Otherwise where stays empty and
            // the line ends after the King.
            String where = s.campusBuilt ? "§8 | §7campus §f" + s.campusX + ", " + s.campusZ : "";
            source.m_288197_(() -> Component.m_237113_("§e" + s.display() + "§7 - students: §f"
                    + s.members.size() + "§7, King: §6"
                    + (s.kingName.isEmpty() ? "vacant" : s.kingName) + where), false);
        }
        return 1;
    }

    private static int ranking(CommandSourceStack source) {
        ServerPlayer p = self(source);
        if (p == null) return 0;
        SchoolData data = SchoolData.get(p.m_20194_());
        SchoolData.School s = data.byMember(p.m_20148_());
        if (s == null) {
            source.m_81352_(Component.m_237113_("[UnOrigin] You are not enrolled at a school."));
            return 0;
        }
        // The rows come from SchoolEvents already formatted and are sent as they are. The
        // empty-list message implies that only online students are included.
        java.util.List<String> rows = SchoolEvents.ranking(p.m_20194_(), s);
        source.m_288197_(() -> Component.m_237113_("§e" + s.display() + " ranking"), false);
        // With no rows, the header and a placeholder line are still sent and the command returns
        // 1.
        if (rows.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("§8no students online"), false);
        }
        for (String row : rows) {
            source.m_288197_(() -> Component.m_237113_(row), false);
        }
        return 1;
    }
}
