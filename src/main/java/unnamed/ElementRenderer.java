/*
 * Draws and measures UI elements on a Canvas, using each element's Theme margins and padding
 * together with its font metrics. Field elements (a label plus an optional icon) go through
 * layoutFieldElement, which positions the label and icon and then draws the label with
 * drawClipped. Text items are drawn as one line with a caret offset, or line by line through
 * drawTextBlock. The measure methods compute preferred sizes from the same sides, directions and
 * alignment codes that the drawing methods use. Besides the enabled flag, the only state these
 * methods change is the scroll offset stored on each FieldElement while it is being edited.
 */
package unnamed;

public final class ElementRenderer extends Component implements Visitor {

    /**
     * renderNode dispatches only while this is true; nothing in this class changes it.
     */
    private boolean enabled=true;

    /**
     * Only FieldElement nodes are dispatched, through accept(this); the element's accept decides
     * which Visitor method of this renderer runs, and other node types are ignored.
     */
    public void renderNode(Node node) {
        if(enabled&&(node instanceof FieldElement)) {
            ((FieldElement)node).accept(this);
        }
    }

    /**
     * Draws the lead icon, not getIcon(), and passes no status icon.
     */
    public void drawLabelElement(Canvas g, LabelElement el) {
        layoutFieldElement(g,el,el.getLeadIcon(),null,0);
    }

    /**
     * Same layout as a label, but with the element's main icon.
     */
    public void drawFieldElement(Canvas g, FieldElement fe) {
        layoutFieldElement(g,fe,fe.getIcon(),null,0);
    }

    /**
     * Paints the node first with drawNode, then draws each line at its own y position, skipping
     * lines that fall outside the current canvas clip.
     */
    public void drawTextBlock(Canvas g,TextItem text) {
        drawNode(g, text);

        // The clip is read once and never changed here, so every line is tested against the same
        // clip rectangle.
        int lines = text.getLineCount();
        int clx = g.getClipX();
        int cly = g.getClipY();
        int clw = g.getClipWidth();
        int clh = g.getClipHeight();

        FontMetrics fm = text.getTheme().getFont();
        int fh = fm.getHeight();

        int align = text.getAlign();

        // Side 1 is used as the left margin and side 3 as the right; both take the RTL flag, while
        // the top margin (side 0) ignores it.
        int mgL = text.getTheme().getMargin(text.isRtl(), 1);
        int mgR = text.getTheme().getMargin(text.isRtl(), 3);
        int mgT = text.getTheme().getMargin(false, 0);

        boolean visible = false;
        for (int i=0; i<lines; i++) {
            int x = text.getX()+mgL;
            int y = text.getY() + mgT + (text.getSpacing()+fh)*i;

            // Lines are laid out top to bottom, so once a visible line has been seen, the first
            // invisible line after it ends the loop; invisible lines before the first visible one
            // are skipped.
            if (!Geometry.intersects(x, y, text.getWidth(), fh, clx, cly, clw, clh)) {
                // stop after the last visible line
                if (visible) {
                    break;
                } else {
                    continue;
                }
            } else {
                visible = true;
            }

            String s = text.getLine(i);

            // masked input shows one '*' per character
            if ((text.getFlags()&0x10000) != 0) {
                // The masked string has the same length as the line, so its width comes from '*'
                // characters rather than from the real text.
                String ss = "";
                for (int j=0; j<s.length(); j++) {
                    ss += "*";
                }
                s = ss;
            }

            // Align 3 places the string's right edge at the right margin, align 4 centers it
            // between the margins, and any other value keeps x at the left margin.
            switch (align) {
                case 3:
                    x = text.getX()+text.getWidth()-mgR-fm.stringWidth(s);
                    break;
                case 4:
                    // Centering example: width 100, margins 5 and 5, string width 40, so x moves
                    // right by (100-10-40)/2 = 25.
                    x += (text.getWidth()-mgL-mgR-fm.stringWidth(s))/2;
                    break;
                default:
                    break;
            }

            g.drawString(s, x, y);
        }
    }

    /**
     * Sizes the label to fit the largest of its three icons; only the first entry, the main icon,
     * decides whether a gap is added.
     */
    public Dimension measureLabel(LabelElement el) {
        Image[] images = new Image[] {
            el.getIcon(),
            el.getTrailIcon(),
            el.getStatusIcon(),
        };
        return measureFieldElement(el, images, null);
    }

    /**
     * A plain field element is measured with its single icon.
     */
    public Dimension measureFieldElement(FieldElement fe) {
        return measureFieldElement(fe, new Image[] {fe.getIcon()}, null);
    }

    /**
     * Width and height start from the largest non-null image, then grow with the label text and
     * the gap, and margins are added only on an axis that ended up non-zero.
     */
    private static Dimension measureFieldElement(FieldElement label, Image[] images,
                                                 Image statusIcon) {
        int width = 0;
        int height = 0;
        Theme theme = label.getTheme();
        int gap = label.getGap();

        for (int i=0; i<images.length; i++) {
            Image image = images[i];
            if (image != null) {
                width = Math.max(width, image.getWidth());
                height = Math.max(height, image.getHeight());
            }
        }

        String labelText = label.getLabel();
        FontMetrics fm = theme.getFont();
        // A missing font is reported on standard output, and the default metrics are used so that
        // measuring can still go on.
        if(fm==null) {
            System.out.println("Missing font for "+label);
            fm=FontMetrics.getDefault();
        }
        if (labelText != null && labelText.length() > 0) {
            // Directions 0 and 2 stack label and icon vertically, so heights add and widths take
            // the maximum; directions 1 and 3 place them side by side, so widths add and heights
            // take the maximum.
            switch (label.getDirection()) {
            	case 0:
            	case 2:
            		width = Math.max(width, fm.stringWidth(labelText));
            		height += fm.getHeight();
            		break;
            	case 1:
            	case 3:
            		width += fm.stringWidth(labelText);
            		height = Math.max(height, fm.getHeight());
            		break;
            	default:
            		break;
            }
        }

        // The gap counts only when both the first image and a non-empty label are present, since
        // only then is there something to separate.
        if (images[0]!=null
            && labelText != null
            && labelText.length() > 0)
        {
            switch (label.getDirection()) {
            	case 0:
            	case 2:
            		height += gap;
            		break;
            	case 1:
            	case 3:
            		width += gap;
            		break;
            	default:
            		break;
            }
        }

        // margins
        if (height != 0) {
            // Example: with top margin 3 and bottom margin 4, an icon 16 high becomes 23; an
            // element with no icon and no text stays 0 by 0.
            height += theme.getMargin(false, 0)+theme.getMargin(false, 2);
        }

        if (width != 0) {
            width += theme.getMargin(label.isRtl(), 3)+theme.getMargin(label.isRtl(), 1);
        }

        return new Dimension(width, height);
    }

    /**
     * Builds the table size from the preferred sizes of nodes that the table's ValueSource
     * supplies, plus theme padding and the table's own margins.
     */
    public Dimension measureTable(CityList table) {
        int maxRelWidth = 0;
        int maxRelHeight = 0;

        ValueList values = table.getValues();
        int count = values.size();

        // Clamps a negative size to zero, so the count-based sizes below never use a negative
        // count.
        count = Math.max(count, 0);
        Object singleValue = null;

        Theme lbTheme = null;
        Theme txTheme;
        int maxWidth;
        int maxHeight;

        if (singleValue != null) {
            ValueSource source = table.getSource();
            Node labelNode =
                source.getNode(singleValue, 0, false);
            maxRelWidth = labelNode.getPreferredWidth();
            maxRelHeight = labelNode.getPreferredHeight();

            lbTheme = labelNode.getTheme();

            Node textNode =
                source.getNode(singleValue, 0, true);

            txTheme = textNode.getTheme();

            maxWidth = Math.max(maxRelWidth,
                                textNode.getPreferredWidth());

            maxHeight = Math.max(maxRelHeight,
                                 textNode.getPreferredHeight());

        } else {
            // Samples at most the first five values; the widest and tallest of their non-text
            // nodes (third argument false) become the cell size, and lbTheme keeps the theme of
            // the last sampled node.
            int samples = Math.min(5, count);
            Object startValue = null;
            if (values.size() > 0 && startValue == null) {
                startValue = values.get(0);
            }

            ValueSource source = table.getSource();

            for (int i=0; i<samples; i++) {

                Object value = i<values.size()
                    ? values.get(i)
                    : startValue;

                Node node = source.getNode(value, i, false);

                lbTheme = node.getTheme();

                maxRelWidth = Math.max(maxRelWidth, node.getPreferredWidth());
                maxRelHeight = Math.max(maxRelHeight,
                                        node.getPreferredHeight());
            }

            // Without values the text measures fall back to the cell measures and theme; with
            // values, the text node of the first value can only enlarge them.
            txTheme = lbTheme;
            maxWidth = maxRelWidth;
            maxHeight = maxRelHeight;

            if (values.size() > 0) {
                Node textNode = source.getNode(values.get(0),
                                               0,
                                               true);
                maxWidth = Math.max(maxRelWidth,
                                    textNode.getPreferredWidth());

                maxHeight = Math.max(maxRelHeight,
                                     textNode.getPreferredHeight());

                txTheme = textNode.getTheme();
            }
        }

        // Padding sides 1 and 3 are added to heights and sides 0 and 2 to widths; they are added
        // only when some node theme was found, which needs at least one value.
        if (lbTheme != null) {
            maxHeight
                += txTheme.getPadding(false, 1)
                + txTheme.getPadding(false, 3);

            maxWidth
                += txTheme.getPadding(false, 0)
                + txTheme.getPadding(false, 2);

            maxRelHeight += lbTheme.getPadding(false, 1)
                + lbTheme.getPadding(false, 3);

            maxRelWidth
                += lbTheme.getPadding(false, 0)
                + lbTheme.getPadding(false, 2);
        }

        Theme theme = table.getTheme();
        int yFrame = theme.getMargin(false, 0)
            + theme.getMargin(false, 2);
        int xFrame = theme.getMargin(false, 3)
            + theme.getMargin(false, 1);

        // An empty table is just its frame of margins.
        if (count==0) {
            return new Dimension(xFrame, yFrame);
        }

        // Layout types above 1 add a box as wide as the font height plus 2 and size the rest from
        // a single entry; types 0 and 1 extend one axis by one cell plus spacing for each extra
        // entry.
        if (table.getLayoutType() > 1) {
            int colorBoxWidth = table.getTheme().getFont().getHeight()+2;
            int cw = colorBoxWidth + maxHeight + xFrame;
            int ch = maxWidth + yFrame;
            return new Dimension(cw, ch);
        } else if (table.getLayoutType() == 0) {

            int cw = maxHeight + xFrame;
            // Example: 3 values, maxWidth 40, maxRelWidth 30, spacing 4, yFrame 6 gives 40 + 34*2
            // + 6 = 114.
            int ch = maxWidth
                + (maxRelWidth + table.getSpacing())*(count-1)
                + yFrame;

            return new Dimension(cw, ch);
        } else {
            // Any layout type below 0 also lands here, growing the width rather than the height.
            int cw = maxHeight
                + (maxRelHeight + table.getSpacing())*(count-1)
                + xFrame;

            int ch = maxWidth + yFrame;

            return new Dimension(cw, ch);
        }

    }

    /**
     * Measures a text item; when all is true it uses the maximum line count instead of the current
     * one, which is how measureField reserves room for every line.
     */
    public Dimension measureText(TextItem ti, boolean all) {
        FontMetrics fm = ti.getTheme().getFont();

        int width;
        // Layout mode 1 measures the real text; any other mode measures getRepeat() copies of the
        // mask character.
        if (ti.getLayoutMode() == 1) {
            width = fm.stringWidth(ti.getText());
        } else {
            width = fm.charWidth(TextItem.getMaskChar())*ti.getRepeat();
        }

        int lines = all? ti.getMaxLines():
            ti.getLineCount();

        int height = (fm.getHeight()+ti.getSpacing())*lines;

        int repeat = ti.getRepeat();

        // The width of the repeated mask string can exceed char width times count when the font
        // spaces characters unevenly, so the larger of the two is kept.
        String test = "";
        for (int i=0; i<repeat; i++) {
            test += TextItem.getMaskChar();
        }
        if (repeat>0) {
            width = Math.max(width, fm.stringWidth(test));
        }

        // Keeps the height at no less than the bare line heights, which matters when the spacing
        // is negative.
        height = Math.max(height, lines*fm.getHeight());


        return new Dimension(width+ti.getTheme().getMargin(false, 3)+ti.getTheme().getMargin(false, 1),
                             height+ti.getTheme().getMargin(false, 0)+ti.getTheme().getMargin(false, 2));
    }

    /**
     * Under RTL, sides and directions 1 and 3 are swapped so that left and right layouts mirror;
     * 0, 2 and all other values pass through unchanged.
     */
    private static int mirrorSide(Node n,
                                  int side) {
        if (n.isRtl()) {
            switch (side) {
                case 1: return 3;
                case 3: return 1;
                default: break;
            }
        }
        return side;
    }

    /**
     * Paints the node, works out the top-left point (xa, ya) of the label and icon block from the
     * alignment and direction, and then draws the two in the order the direction requires.
     */
    private void layoutFieldElement(Canvas g, FieldElement fe,
                                       Image icon,
                                       Image statusIcon,
                                       int statusIconX)
    {
        drawNode(g, fe);

        int gap = fe.getGap();
        String label = fe.getLabel();

        Theme t = fe.getTheme();
        int mgL = t.getMargin(fe.isRtl(), 1);
        int mgR = t.getMargin(fe.isRtl(), 3);

        FontMetrics fm =
            t.getFont();

        // An empty or null label takes no height, so vertical centering treats the block as the
        // icon alone.
        int labelHeight = (label == null)
            ? 0
            : (label.length() > 0)
            ? fm.getHeight()
            : 0;

        int xa = fe.getX()
            + fe.getTheme().getMargin(fe.isRtl(), 1);

        int ya = fe.getY()
            + fe.getTheme().getMargin(false, 0);

        if (label == null) {
            label = "";
        }

        // place label and icon according to alignment and icon side
        int halign = mirrorSide(fe, fe.getHorizontalAlign());
        // Both the alignment and the direction are mirrored, so under RTL a direction-1 element is
        // drawn through case 3 below.
        int direction = mirrorSide(fe, fe.getDirection());

        // Alignment 1 keeps x at the left margin and only centers the block vertically; for
        // stacked directions the block height includes the icon plus the gap.
        if (halign == 1) {
            switch (direction) {
            case 0:
            case 2:
                ya += (fe.getHeight()-
                       (fe.getTheme().getMargin(false, 0) +
                        fe.getTheme().getMargin(false, 2) +
                        (icon != null
                         ? icon.getHeight()+gap
                         : 0) +
                        labelHeight))/2;
                break;
            case 1:
            case 3:

                ya += (fe.getHeight()-
                        (fe.getTheme().getMargin(false, 0) +
                         fe.getTheme().getMargin(false, 2) +
                         Math.max((icon != null
                                   ? icon.getHeight()
                                   : 0),
                                  labelHeight)))/2;
                break;
            default:
                break;
            }
        } else if (halign == 4) {
            switch (direction) {
            case 0:
            case 2:

                // Centered example: x 0, margin 5, width 100, icon 16 with gap 4 stacked over text
                // 30 wide; max(20, 30) = 30, so xa = 5 + (100-40)/2 = 35, never less than the left
                // margin.
                xa = Math.max((xa + (fe.getWidth()-
                       (mgL + mgR +
                        Math.max(icon != null
                                 ? icon.getWidth()+fe.getGap()
                                 : 0, fm.stringWidth(label)))
                       )/2), fe.getX()+mgL);

                ya += (fe.getHeight()-
                        (t.getMargin(false, 0) +
                         t.getMargin(false, 2) +
                         (icon != null
                          ? icon.getHeight()+gap
                          : 0) +
                         labelHeight))/2;

                break;
            case 1:
            case 3:
                // Side by side, the icon width, gap and text width add up before centering,
                // instead of taking their maximum.
                xa = Math.max((xa + (fe.getWidth()-
                            (mgL + mgR +
                            (icon != null
                            ? icon.getWidth()+fe.getGap()
                            : 0) + fm.stringWidth(label)))/2), fe.getX()+mgL);
                ya += (fe.getHeight()-
                    (t.getMargin(false, 0) +
                    t.getMargin(false, 2) +
                    Math.max((icon != null
                    ? icon.getHeight()
                    : 0),
                    labelHeight)))/2;
                break;
            default:
                break;
            }

        } else if (halign == 3) {
            switch (direction) {
            case 0:
            case 2:

                // Right alignment ends the wider of icon and text at the right margin; the max
                // with getX()+mgL stops text wider than the element from starting left of the left
                // margin.
                xa = Math.max((fe.getX()+fe.getWidth()-
                               mgR -
                                Math.max(icon != null
                                         ? icon.getWidth()
                                         : 0, fm.stringWidth(label))
                                ),  fe.getX()+mgL);
                ya += (fe.getHeight()-
                        (t.getMargin(false, 0) +
                         t.getMargin(false, 2) +
                         (icon != null
                          ? icon.getHeight()+gap
                          : 0) +
                         labelHeight))/2;

                break;

            case 1:
            case 3:

                // Side by side, the icon, gap and text together end at the right margin.
                int labelX= (fe.getX()+fe.getWidth()-
                                mgR -
                                 ((icon != null
                                  ? icon.getWidth()+gap
                                  : 0) +  fm.stringWidth(label))
                                );
                xa = Math.max(labelX, fe.getX()+mgL);

                ya += (fe.getHeight()-
                        (t.getMargin(false, 0) +
                         t.getMargin(false, 2) +
                         Math.max((icon != null
                                   ? icon.getHeight()
                                   : 0), labelHeight)))/2;
                break;
            default:
                break;
            }
        }

        // The label gets the inner width; when the icon sits beside it, the icon width is also
        // taken away so the two do not overlap.
        int clipWidth = fe.getWidth()
            - t.getMargin(false, 3)
            - t.getMargin(false, 1);

        if (icon != null
            && (direction == 3
                || direction == 1))
        {
            clipWidth -= icon.getWidth();
        }


        if (icon == null) {
            drawClipped(g, fe, label, xa, ya, clipWidth);
        } else {
            int tw = fe.getTheme().getFont().stringWidth(label);
            int iw = icon.getWidth();
            int ih = icon.getHeight();

            // Direction 0 draws the label above the icon, 1 draws the label then the icon to its
            // right, 2 draws the icon above the label, and 3 draws the icon then the label to its
            // right.
            switch (direction) {
                case 0:
                    if (iw > tw) {
                        // The narrower of label and icon is shifted right by half the difference
                        // so that both share a center line.
                        int ofs = (iw-tw)/2;
                        // label is smaller than img
                        drawClipped(g,fe,label,xa+ofs,ya,clipWidth);
                        g.drawImage(icon, xa, ya+labelHeight+gap);
                    } else {

                        // The text width is capped at the clip width before centering, so a
                        // clipped label does not push the icon off center.
                        int ofs = (Math.min(tw, clipWidth)-iw)/2;
                        drawClipped(g,fe,label,xa,ya,clipWidth);
                        g.drawImage(icon, xa+ofs, ya+labelHeight+gap);
                    }
                    break;
                case 1:
                    // label first, icon after the drawn label
                    if (ih > labelHeight) {
                        int ofs = (ih-labelHeight)/2;

                        // The icon is placed after the width actually drawn, which drawAligned
                        // returns from drawClipped and which is capped at the clip width.
                        g.drawImage(icon,
                                    xa + drawAligned(g, fe, label, xa, ya,
                                            ofs, ih, clipWidth, labelHeight, 0) + gap,
                                    ya);
                    } else {

                        int ofs = (labelHeight-ih)/2;

                        g.drawImage(icon,
                                    xa + drawClipped(g, fe, label, xa, ya, clipWidth) + gap,
                                    ya+ofs);
                    }
                    break;
                case 2:
                    if (iw > tw) {
                        int ofs = (iw-tw)/2;
                        g.drawImage(icon, xa, ya);
                        drawClipped(g,fe,label,xa+ofs,
                                ya+ih+gap,clipWidth);
                    } else {
                        int ofs = (Math.min(tw, clipWidth)-iw)/2;

                        g.drawImage(icon, xa+ofs, ya);
                        drawClipped(g,fe,label,xa,ya+ih+gap,clipWidth);
                    }
                    break;
                case 3:
                    if (ih > labelHeight) {
                        int ofs = (ih-labelHeight)/2;

                        g.drawImage(icon, xa, ya);
                        drawAligned(g, fe, label,
                                    xa+iw + gap,
                                    ya, ofs, ih, clipWidth, labelHeight, 0);

                    } else {
                        int ofs = (labelHeight-ih)/2;
                        g.drawImage(icon, xa, ya+ofs);

                        drawClipped(g, fe, label,
                                    xa+iw+ gap,
                                    ya, clipWidth);

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Places the label vertically beside a taller icon: mode 0 aligns it with the icon top, mode 4
     * centers it on the icon's middle, and any other mode shifts it down by ofs.
     */
    private int drawAligned(Canvas g, FieldElement fe,
                            String label,
                            int x, int y, int ofs, int ih,
                            int clipWidth, int labelHeight, int statusIconX) {
        switch (fe.getLabelMode()) {
            case 0:
                return drawClipped(g, fe, label, x, y, clipWidth);
            case 4:
                return drawClipped(g, fe, label,
                                   x, y + ih/2 - labelHeight/2,
                                   clipWidth);
            default:
                return drawClipped(g, fe, label, x, y+ofs, clipWidth);
        }

    }

    /**
     * Draws s within a clip that starts at x and is limit wide, and returns the drawn width capped
     * at limit, which callers use to place the following icon.
     */
    private int drawClipped(Canvas g, FieldElement fe,
                               String s,
                               int x, int y, int limit) {
        Theme t = fe.getTheme();
        int px = x;
        int py = y;

        int clx = g.getClipX();
        int cly = g.getClipY();
        int clw = g.getClipWidth();
        int clh = g.getClipHeight();

        // The clip keeps the original vertical extent and is put back from the saved values before
        // returning.
        g.setClip(x, cly, limit, clh);

        if (fe.isEditing()) {
            // While editing, a positive scroll larger than the limit is reset relative to the text
            // width, and text scrolled fully off to the left is brought back by setting the scroll
            // to the limit.
            if (fe.getScroll() > 0) {
              if (fe.getScroll() > limit)
                fe.setScroll(x - fe.getX() - t.getFont().stringWidth(s));
            } else if (fe.getScroll() + t.getFont().stringWidth(s) < 0) {
              fe.setScroll(limit);
            }
        }

        FontMetrics fm = fe.getTheme().getFont();

        // text wider than the limit is shortened unless a left-to-right field is being edited

        if (!fe.isEditing() || fe.isRtl()) {
            int w = fm.stringWidth(s);

            if(w>limit&&limit>0) {
                // For RTL, the start moves so that the text's right edge meets the clip's right
                // edge (px = x - w + limit); a truncatable RTL field that is not being edited also
                // gets "..." drawn at the left, with the clip then narrowed past it.
                if (fe.isRtl()) {
                    if (!fe.isEditing() && fe.isTruncatable()) {
                        String el = "...";
                        int ellw = fm.stringWidth(el);
                        g.drawString(el, fe.getScroll()+px, py);
                        g.setClip(ellw+fe.getScroll()+px, py, limit-ellw, fm.getHeight());
                    }

                    px -= w;

                    px += limit;
                } else if (fe.isTruncatable()) {

                    String el = "...";

                    int lim = 1;
                    int ellw = fm.stringWidth(el);

                    // Grows the prefix until its width reaches limit minus the ellipsis width; the
                    // loop ends because the full string is wider than the limit, and the last
                    // character tried is dropped so the result fits.
                    while (fm.stringWidth(s, 0, Math.min(s.length(), lim))< limit-ellw) {
                        lim++;
                    }

                    s = s.substring(0, lim-1)+el;
                }
            }
        }

        // The stored scroll offset shifts every label, so a non-zero scroll on a field that is not
        // being edited still moves its text.
        g.drawString(s, fe.getScroll()+px, py);
        int ofs = Math.min(fm.stringWidth(s), limit);

        g.restoreClip(clx, cly, clw, clh);

        return ofs;
    }
    /**
     * Picks the text to show: the whole text for a single-line item, or else the current line plus
     * the newline or space that follows it in the full text at the caret position.
     */
    private static String getDisplayText(TextItem ti) {
        String orig = ti.getText();

        String x;
        if (ti.isSingleLine()) {
            x = orig;
        } else {
            x = ti.getLine(ti.getLineIndex());
            if (ti.getCaret()+x.length()<orig.length()) {
                char c = orig.charAt(ti.getCaret()+x.length());
                if (c=='\n') {
                    x += "\n";
                } else if (c == ' ') {
                    x += " ";
                }
            }
        }

        String masked = "";

        // Flag 0x10000 masks the text; when the last character is to stay visible, every character
        // but the last becomes '*', so "abc" shows as "**c".
        if ((ti.getFlags()&0x10000) != 0) {
            if (ti.isLastCharVisible()) {
                if (x.length() > 0) {
                    for (int i=0; i<x.length()-1; i++) {
                        masked += "*";
                    }
                    masked += x.charAt(x.length()-1);
                }
            } else {
                for (int i=0; i<x.length(); i++) {
                    masked += "*";
                }

            }
        } else {
            masked = x;
        }
        return masked;
    }

    public void drawTextValue(Canvas g, TextItem ti) {
        drawNode(g, ti);

        String x = getDisplayText(ti);

        Theme t = ti.getTheme();

        // ctx is a horizontal scroll offset that is only ever zero or negative, shifting
        // left-aligned text left so that the caret stays visible.
        int ctx = 0;
        int cursorX;
        int cursorPos = ti.getCaret();
        FontMetrics fm = ti.getTheme().getFont();
        int al = ti.getAlign();

        String hint = ti.getHint();
        int hintWidth = fm.stringWidth(hint);

        // A hidden item, or a concealed global setting, drops the hint, so no space is reserved
        // for it and it is not drawn.
        if (ti.isHidden()
            || Settings.getInstance().isConcealed())
        {
            hint = "";
            hintWidth = 0;
        }

        if (ti.isSingleLine()) {
            if (al == 1) {
                if (cursorPos > 0) {
                    int cw = fm.stringWidth(x.substring(0, Math.min(x.length(), cursorPos)));
                    int sx = ti.getX()+t.getMargin(ti.isRtl(), 1) + cw;

                    // A hint on an item with a single segment reserves no width during scrolling.
                    if (hintWidth > 0) {
                        if (ti.getSegments() != null) {
                            if (ti.getSegments().length == 1) {
                                hintWidth = 0;
                            }
                        }
                    }

                    if (ti.isScrollable()
                        && ti.getWidth() > fm.getHeight()<<1
                        && sx >=
                        ti.getWidth() -
                        hintWidth -
                        t.getMargin(ti.isRtl(), 1))
                    {
                        // Example: width 100, no hint, margin 5, caret offset cw 120; the loop
                        // stops at ctx -31, because -31 + 120 = 89 is below 90.
                        while (ctx + cw>=
                               ti.getWidth() -
                               hintWidth
                               - 2*t.getMargin(ti.isRtl(), 1))
                        {
                            ctx--;
                        }
                    }
                }
                cursorX = ti.getX()+ctx
                    +t.getMargin(ti.isRtl(), 1);
            } else {
                // For non-left alignment, the text's right edge goes at the right margin, shifted
                // by radj so that the caret position from computeTextX stays between the hint's
                // end and the right margin.
                int radj = 0;
                cursorX = computeTextX(ti);
                int left = ti.getX() + t.getMargin(false, 1) + hintWidth;
                int right = ti.getX() + ti.getWidth() - t.getMargin(false, 3);


                if(cursorX<left) {
                    radj=left-cursorX;
                } else if(cursorX>right) {
                    radj=right-cursorX;
                }
                cursorX = ti.getX() + ti.getWidth()-t.getMargin(false, 3)
                    -fm.stringWidth(x)+radj;
            }

            g.drawString(x, cursorX,
                    ti.getY()+t.getMargin(false, 0));
        } else {
            drawTextBlock(g,ti);
        }

        // The hint is drawn only when there are several segments, the item is underlined, and the
        // hint fits in half the item width.
        if (hintWidth > 0) {
            if (ti.getSegments() != null) {
                if (ti.getSegments().length > 1) {

                    if (ti.isUnderlined() && ti.getWidth()/2 > hintWidth) {
                        int hx = ti.getX() + t.getMargin(ti.isRtl(), 1);
                        // Side 1 for LTR, or side 3 for RTL, moves the hint to the far end of the
                        // inner area.
                        if ((!ti.isRtl() && ti.getSide() == 1)
                            || (ti.isRtl() && ti.getSide() == 3))
                        {
                            hx += ti.getWidth()-hintWidth
                                -t.getMargin(false, 3)
                                -t.getMargin(false, 1);
                        }

                        g.setColor(t.getBackground());
                        int hy = ti.getY()+ti.getBottomOffset()+ti.getHeight()-t.getMargin(false, 2)
                            -fm.getHeight();

                        // The hint box fills the hint's width and one font height above the bottom
                        // margin, using the background color, before the hint text is drawn in the
                        // foreground color.
                        g.fillRect(hx, hy, hintWidth, fm.getHeight(), (byte) -116);
                        g.setColor(t.getForeground());
                        g.drawString(hint, hx, hy);
                    }
                }
            }
        }
    }

    /**
     * Returns the caret's x coordinate for the display text, using the item's column and the same
     * hint and margin reservations as drawTextValue.
     */
    private int computeTextX(TextItem ti) {
        Theme t = ti.getTheme();
        FontMetrics fm = t.getFont();
        int ctx=0;
        String orig = getDisplayText(ti);
        int hintWidth = fm.stringWidth(ti.getHint());

        int cursorX;
        if (ti.isHidden()
                || Settings.getInstance().isConcealed())
        {
            hintWidth = 0;
        }
        int cursorPos = ti.getColumn();

        // For align 3 the text ends at the right edge less margin side 1, and ctx is the width of
        // the text up to the caret's break point; with word breaking off, ctx stays 0.
        if (ti.getAlign() == 3) {
            if (Settings.getInstance().isBreakWords()) {
                int breakIndex = Settings.getInstance()
                    .findBreak(orig,
                               cursorPos-1);

                // When findBreak returns -1 the caret is treated as being at the end, so ctx is
                // the full text width.
                if (breakIndex == -1) {
                    ctx = fm.stringWidth(orig);
                } else {

                    orig = Settings.getInstance().normalize(orig);

                    char bc = orig.charAt(breakIndex);
                    boolean sp =
                        Settings.getInstance()
                        .isWordChar(bc)
                        || bc == ' ';

                    // A break character that is neither a word character, as Settings reports it,
                    // nor a space is counted as part of the text before the caret.
                    if (!sp) {
                        breakIndex++;
                    }
                    ctx = fm.stringWidth(orig.substring(0, breakIndex));
                }
            }

            int pos = ti.getX() + ti.getWidth()
                - t.getMargin(ti.isRtl(), 1)
                - fm.stringWidth(orig);

            cursorX = pos+ctx;
        } else {

            if (cursorPos > 0) {

                ctx = fm.stringWidth(orig.substring(0,
                                                       Math.min(orig.length(),
                                                                cursorPos)));
            }
            int cw = ctx;
            int sx = ti.getX()
                + t.getMargin(ti.isRtl(), 1) + cw;

            // The scroll correction applies only to single-line items wider than twice the font
            // height, once the caret passes the usable width.
            if (ti.isSingleLine()
                && ti.getWidth() > fm.getHeight()<<1
                && sx >=
                ti.getWidth() -
                hintWidth
                - t.getMargin(ti.isRtl(), 1))
            {
                int ofs = 0;
                int right = ti.getWidth()
                    - hintWidth
                    - t.getMargin(false, 1)
                    - t.getMargin(false, 3);

                // Same backing-off loop as in drawTextValue, but with both margins subtracted from
                // the available width.
                while (ofs + ctx>=right)
                {
                    ofs--;
                }

                ctx += ofs;

            }
            cursorX = ti.getX()+ctx+
                t.getMargin(ti.isRtl(), 1);
        }
        return cursorX;
    }

    /**
     * Measures with every allowed line so that the field keeps its size as lines are added.
     */
    public Dimension measureField(TextItem ti) {
        return measureText(ti, true);
    }

    /**
     * Draws a one-pixel vertical line one font height tall at the caret, on the line given by the
     * item's line index, then puts the canvas color back.
     */
    public void drawCursor(Canvas g, TextItem ti) {
        Theme t = ti.getTheme();
        FontMetrics fm = t.getFont();
        int cursorY = ti.getY()+t.getMargin(false, 0) + ti.getLineIndex()*
            (ti.getSpacing()+fm.getHeight());

        int cursorX = computeTextX(ti);

        // right aligned: keep the cursor right of the hint
        int radj = 0;

        // Only right-aligned text is clamped, so the caret never sits over the hint; text that
        // overflows to the right is not clamped here.
        if (ti.getAlign() == 3) {
            int hintWidth = fm.stringWidth(ti.getHint());
            int left = ti.getX() + t.getMargin(false, 1) + hintWidth;
            if(cursorX<left) {
                radj=left-cursorX;
            }
        }

        int oldColor = g.getColor();

        g.setColor(t.getBackground());
        g.drawLine(cursorX+radj, cursorY, cursorX+radj, cursorY+fm.getHeight());
        g.setColor(oldColor);
    }

    /**
     * A field element that becomes visible while focused is bound to this component's value
     * source; other nodes, and unfocused or invisible elements, are ignored.
     */
    public void onVisible(Node n) {
        if(n instanceof FieldElement) {
            FieldElement el=(FieldElement)n;
            if(el.isVisible()) {
                if(el.isFocused()) {
                    el.bind(getValueSource(), true);
                }
            }
        }
    }

    /**
     * Only a field element that is being edited is refreshed.
     */
    public void refreshIfActive(Node n) {
        if(n instanceof FieldElement) {
            FieldElement el=(FieldElement)n;
            if(el.isEditing()) {
                el.refresh();
            }
        }
    }
}
