/*
 * Shows a bottom-anchored dialogue panel that reveals its text two characters per tick, with
 * Yes/No buttons or a Close button that stay hidden until the whole text is visible. m_7856_ sizes
 * the panel from the fully wrapped text and creates the buttons, m_86600_ advances the reveal and
 * unhides them, and m_88315_ draws the panel with only the revealed part of the text. Choosing Yes
 * or No sends one DialogueChoicePacket with the answer and org, then closes the screen. Without a
 * question, the screen closes itself once more than 70 ticks have passed after the reveal
 * finished.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.network.DialogueChoicePacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Leilah's dialogue box with a typewriter reveal. A question shows Yes/No
 * and sends the answer to the server; otherwise a Close button appears and
 * the screen closes itself after a pause.
 */
public class LeilahScreen extends Screen {

    private final String speaker;
    private final String fullText;
    private final boolean question;
    /**
     * Sent to the server with the answer; a value of 2 also switches the panel's colours.
     */
    private final int org;

    /**
     * Number of characters of fullText revealed so far.
     */
    private int shown = 0;
    /**
     * Ticks since the reveal completed; drives the auto-close when there is no question.
     */
    private int doneTicks = 0;
    /**
     * Prevents more than one answer from being sent.
     */
    private boolean answered = false;
    private Button yesButton, noButton, closeButton;

    /**
     * Overwritten in m_7856_; 96 only holds until then.
     */
    private int panelH = 96;

    public LeilahScreen(String speaker, String text, boolean question, int org) {
        super(Component.m_237113_(speaker));
        this.speaker = speaker;
        this.fullText = text;
        this.question = question;
        this.org = org;
    }

    @Override
    protected void m_7856_() {
        int panelW = Math.min(340, this.f_96543_ - 40);
        // Height fits the header, the fully wrapped text at 10 pixels per line and the button row,
        // capped at screen height minus 60; three lines give 8 + 18 + 30 + 36 = 92.
        int fullLines = this.f_96547_.m_92923_(Component.m_237113_(fullText), panelW - 16).size();
        panelH = Math.min(this.f_96544_ - 60, 8 + 18 + fullLines * 10 + 36);

        int panelX = (this.f_96543_ - panelW) / 2;
        int panelBottom = this.f_96544_ - 24;
        // Buttons sit 26 pixels above the panel bottom, which is 24 pixels above the screen edge.
        int btnY = panelBottom - 26;

        if (question) {
            yesButton = Button.m_253074_(Component.m_237113_("Yes"), b -> choose(true))
                    .m_252987_(panelX + panelW / 2 - 84, btnY, 80, 20).m_253136_();
            noButton = Button.m_253074_(Component.m_237113_("No"), b -> choose(false))
                    .m_252987_(panelX + panelW / 2 + 4, btnY, 80, 20).m_253136_();
            // Hidden until m_86600_ finds the full text revealed.
            yesButton.f_93624_ = false;
            noButton.f_93624_ = false;
            this.m_142416_(yesButton);
            this.m_142416_(noButton);
        } else {
            closeButton = Button.m_253074_(Component.m_237113_("Close"), b -> this.m_7379_())
                    .m_252987_(panelX + panelW / 2 - 40, btnY, 80, 20).m_253136_();
            closeButton.f_93624_ = false;
            this.m_142416_(closeButton);
        }
    }

    private void choose(boolean yes) {
        // Ignores any second press after the first answer.
        if (answered) return;
        answered = true;
        UnOriginNetwork.CHANNEL.sendToServer(new DialogueChoicePacket(yes, org));
        this.m_7379_();
    }

    @Override
    public void m_86600_() {
        if (shown < fullText.length()) {
            // Two characters per tick, so a 50-character text takes 25 ticks.
            shown = Math.min(fullText.length(), shown + 2);
            if (shown >= fullText.length()) doneTicks = 0;
        } else {
            doneTicks++;
            if (question) {
                // Once an answer is given, the buttons are not shown again.
                if (yesButton != null && !answered) {
                    yesButton.f_93624_ = true;
                    noButton.f_93624_ = true;
                }
            } else {
                if (closeButton != null) closeButton.f_93624_ = true;
                // More than 70 ticks after the reveal ends, the screen closes itself.
                if (doneTicks > 70) this.m_7379_();
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int panelW = Math.min(340, this.f_96543_ - 40);
        int panelX = (this.f_96543_ - panelW) / 2;
        // Uses the same width and bottom anchor as m_7856_, so the drawn panel lines up with where
        // the buttons were placed.
        int panelY = this.f_96544_ - 24 - panelH;

        boolean ember = org == 2;
        int border = ember ? 0xFFFF7A2E : 0xFF8A7BFF;
        int fill = ember ? 0xE8180A02 : 0xE8100A22;

        g.m_280509_(panelX - 2, panelY - 2, panelX + panelW + 2, panelY + panelH + 2, border);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, fill);

        // Formatting codes before the speaker's name colour and style the header, with the codes
        // chosen by org.
        String header = (ember ? "\u00A76\u00A7l" : "\u00A7d\u00A7l") + speaker;
        g.m_280430_(this.f_96547_, Component.m_237113_(header), panelX + 8, panelY + 6, 0xFFFFFF);

        String visible = fullText.substring(0, Math.min(shown, fullText.length()));
        java.util.List<FormattedCharSequence> lines =
                this.f_96547_.m_92923_(Component.m_237113_(visible), panelW - 16);
        int ty = panelY + 20;
        for (FormattedCharSequence line : lines) {
            // Text stops 36 pixels above the panel bottom, leaving room for the button row when
            // the wrap overflows the capped height.
            if (ty > panelY + panelH - 36) break;
            g.m_280648_(this.f_96547_, line, panelX + 8, ty, 0xEBEBF5);
            ty += 10;
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click reveals the whole text instantly.
        if (shown < fullText.length()) {
            shown = fullText.length();
            return true;
        }
        // Once all the text is shown, clicks reach the buttons as usual.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        // Returns false unconditionally.
        return false;
    }
}
