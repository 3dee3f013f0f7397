/*
 * Describes a shape as four corners, each a treatment plus a CornerSize, and four edge treatments,
 * assembled through ShapeModelBuilder. builderFromAttributes reads the shape appearance and
 * overlay style ids from a view's attributes. builderFromStyleAndSize layers those styles over the
 * context and resolves each corner's family and size, falling back to the shared value and then to
 * a default. No method here changes a model in place: withCornerSize, withCornerSizeModifier and
 * transformCornerSizes copy into a builder and return a new model. Builder treatment setters whose
 * treatment carries a radius also overwrite that corner's size, so the order of calls decides
 * which size wins.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import app.ids.AttrIds;

/**
 * Corner / edge shape model.
 */
public class ShapeModel {
    public static final CornerSize DEFAULT_CORNER_SIZE = new RelativeCornerSize(0.5F);
    /**
     * Package-private and set only by the two constructors; the builder's copy constructor reads
     * them directly.
     */
    CornerTreatment topLeftCorner;
    CornerTreatment topRightCorner;
    CornerTreatment bottomRightCorner;
    CornerTreatment bottomLeftCorner;
    CornerSize topLeftSize;
    CornerSize topRightSize;
    CornerSize bottomRightSize;
    CornerSize bottomLeftSize;
    EdgeTreatment topLeftEdge;
    EdgeTreatment topRightEdge;
    EdgeTreatment bottomRightEdge;
    EdgeTreatment bottomLeftEdge;

    public static ShapeModelBuilder createBuilder () {
        return new ShapeModelBuilder();
    }

    public static ShapeModelBuilder builderFromStyle (Context context, int styleRes, int themeOverlay) {
        // Zero pixels is the last fallback when the style defines no corner size at all.
        int defaultCornerSize = 0;
        return builderFromStyleWithDefaultSize(context, styleRes, themeOverlay, defaultCornerSize);
    }

    private static ShapeModelBuilder builderFromStyleWithDefaultSize (
            Context context, int styleRes, int themeOverlay, int defaultCornerSize) {
        return builderFromStyleAndSize(
                context, styleRes, themeOverlay, new AbsoluteCornerSize(defaultCornerSize));
    }

    private static ShapeModelBuilder builderFromStyleAndSize(
            Context context, int styleRes, int themeOverlay, CornerSize defaultCornerSize) {

        // The shape style is applied first and the overlay on top, so overlay values win; an
        // overlay id of 0 is skipped.
        Context wrapped = new ContextThemeWrapper(context, styleRes);
        if (themeOverlay != 0) {
            wrapped = new ContextThemeWrapper(wrapped, themeOverlay);
        }

        TypedArray array = wrapped.obtainStyledAttributes(AttrIds.SHAPE_APPEARANCE);

        ShapeModelBuilder out;
        try {
            // Each corner uses its own family attribute when set, otherwise the shared
            // cornerFamily, which itself defaults to 0.
            int cornerFamily = array.getInt(AttrIds.SHAPE_APPEARANCE_CORNER_FAMILY, 0);
            int topLeftCornerFamily = array.getInt(AttrIds.SHAPE_APPEARANCE_CORNER_FAMILY_TOP_LEFT, cornerFamily);

            int topRightCornerFamily = array.getInt(AttrIds.SHAPE_APPEARANCE_CORNER_FAMILY_TOP_RIGHT, cornerFamily);
            int bottomRightCornerFamily = array.getInt(AttrIds.SHAPE_APPEARANCE_CORNER_FAMILY_BOTTOM_RIGHT, cornerFamily);
            int bottomLeftCornerFamily = array.getInt(AttrIds.SHAPE_APPEARANCE_CORNER_FAMILY_BOTTOM_LEFT, cornerFamily);
            // Sizes follow the same chain: per-corner value, then shared size, then
            // defaultCornerSize. With a shared 8dp and only top-left set to 50%, top-left gets
            // relative 0.5 and the other three get 8dp.
            CornerSize cornerSize = resolveCornerSize(array, AttrIds.SHAPE_APPEARANCE_CORNER_SIZE, defaultCornerSize);
            CornerSize topLeftCornerSize = resolveCornerSize(array, AttrIds.SHAPE_APPEARANCE_CORNER_SIZE_TOP_LEFT, cornerSize);
            CornerSize topRightCornerSize = resolveCornerSize(array, AttrIds.SHAPE_APPEARANCE_CORNER_SIZE_TOP_RIGHT, cornerSize);
            CornerSize bottomRightCornerSize = resolveCornerSize(array, AttrIds.SHAPE_APPEARANCE_CORNER_SIZE_BOTTOM_RIGHT, cornerSize);
            CornerSize bottomLeftCornerSize = resolveCornerSize(array, AttrIds.SHAPE_APPEARANCE_CORNER_SIZE_BOTTOM_LEFT, cornerSize);
            // Each setXCorner call creates the treatment first and sets the size afterwards, so
            // the resolved size replaces any radius the treatment supplied.
            out = new ShapeModelBuilder()
                    .setTopLeftCorner(topLeftCornerFamily, topLeftCornerSize)
                    .setTopRightCorner(topRightCornerFamily, topRightCornerSize)
                    .setBottomRightCorner(bottomRightCornerFamily, bottomRightCornerSize)
                    .setBottomLeftCorner(bottomLeftCornerFamily, bottomLeftCornerSize);
        } finally {
            // Recycled in finally, so the TypedArray is released even when resolving a value
            // throws.
            array.recycle();
        }

        return out;
    }

    public static ShapeModelBuilder builderFromAttributes(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int defaultCornerSize = 0;
        return builderFromAttributesWithDefaultSize(
                context, attrs, defStyleAttr, defStyleRes, defaultCornerSize);
    }

    public static ShapeModelBuilder builderFromAttributesWithDefaultSize(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
        return builderFromAttributesAndSize(
                context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
    }

    public static ShapeModelBuilder builderFromAttributesAndSize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CornerSize defaultCornerSize) {

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.SHAPEABLE_VIEW, defStyleAttr, defStyleRes);
        // Missing attributes yield 0; builderFromStyleAndSize then skips an overlay of 0.
        int shapeAppearanceResId = a.getResourceId(AttrIds.SHAPEABLE_VIEW_SHAPE_APPEARANCE, 0);
        int shapeAppearanceOverlayResId = a.getResourceId(AttrIds.SHAPEABLE_VIEW_SHAPE_APPEARANCE_OVERLAY, 0);
        // Recycled before delegating, since only the two ids are needed from it.
        a.recycle();
        return builderFromStyleAndSize(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
    }

    private static CornerSize resolveCornerSize(TypedArray a, int index, CornerSize defaultValue) {
        // peekValue gives null for an absent attribute, which keeps the caller's fallback.
        TypedValue value = a.peekValue(index);
        if (value == null) return defaultValue;
        // A dimension becomes whole pixels for the current display, for example 16dp at density
        // 2.0 gives 32.
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return new AbsoluteCornerSize(
                    TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            // A fraction is read against a base of 1, so "50%" becomes 0.5 stored as a
            // RelativeCornerSize.
            return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
        }
        // Any other value type, such as a plain integer, falls back to the default.
        return defaultValue;
    }

    public EdgeTreatment getTopRightEdge () {
        return topRightEdge;
    }

    public CornerTreatment getBottomLeftCorner () {
        return bottomLeftCorner;
    }

    public CornerSize getBottomLeftSize () {
        return bottomLeftSize;
    }

    public CornerTreatment getBottomRightCorner () {
        return bottomRightCorner;
    }

    public CornerSize getBottomRightSize () {
        return bottomRightSize;
    }

    public EdgeTreatment getBottomLeftEdge () {
        return bottomLeftEdge;
    }

    public EdgeTreatment getTopLeftEdge () {
        return topLeftEdge;
    }

    public CornerTreatment getTopLeftCorner () {
        return topLeftCorner;
    }

    public CornerSize getTopLeftSize () {
        return topLeftSize;
    }

    public CornerTreatment getTopRightCorner () {
        return topRightCorner;
    }

    public CornerSize getTopRightSize () {
        return topRightSize;
    }

    public EdgeTreatment getBottomRightEdge () {
        return bottomRightEdge;
    }

    /**
     * True only when all four edges are exactly EdgeTreatment, all four corners are
     * RoundedCornerTreatment and all four sizes resolve to the same value for bounds.
     */
    public boolean isRoundRect (RectF bounds) {
        // getClass().equals rejects subclasses of EdgeTreatment, while the corner test below uses
        // instanceof and accepts subclasses of RoundedCornerTreatment.
        boolean hasSameEdgeTreatments =
                bottomLeftEdge.getClass().equals(EdgeTreatment.class)
                        && topRightEdge.getClass().equals(EdgeTreatment.class)
                        && topLeftEdge.getClass().equals(EdgeTreatment.class)
                        && bottomRightEdge.getClass().equals(EdgeTreatment.class);
        // Sizes are compared after resolving against bounds, with exact float equality, so an
        // absolute 10 and a relative size that yields 10 for these bounds count as the same.
        float leftRightCornerSize = topLeftSize.getCornerSize(bounds);
        boolean hasSameCornerSizes =
                topRightSize.getCornerSize(bounds) == leftRightCornerSize
                        && bottomLeftSize.getCornerSize(bounds) == leftRightCornerSize
                        && bottomRightSize.getCornerSize(bounds) == leftRightCornerSize;
        boolean hasSameCornerTreatments =
                topRightCorner instanceof RoundedCornerTreatment
                        && topLeftCorner instanceof RoundedCornerTreatment
                        && bottomRightCorner instanceof RoundedCornerTreatment
                        && bottomLeftCorner instanceof RoundedCornerTreatment;
        return hasSameEdgeTreatments
                && hasSameCornerSizes
                && hasSameCornerTreatments;
    }

    /**
     * The builder starts with the same treatment, size and edge objects as this model, so only the
     * values set afterwards differ.
     */
    public ShapeModelBuilder toBuilder () {
        return new ShapeModelBuilder(this);
    }

    /**
     * Wraps the value in a new AbsoluteCornerSize for each corner and leaves this model untouched.
     */
    public ShapeModel withCornerSize (float cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    public ShapeModel withCornerSizeModifier (CornerSize cornerSize) {
        // The same CornerSize object ends up shared by all four corners.
        return toBuilder().setAllSizes(cornerSize).build();
    }

    public ShapeModel transformCornerSizes (CornerSizeModifier transformer) {
        // The modifier is called once per corner on this model's current sizes; treatments and
        // edges carry over unchanged.
        return toBuilder().setTopLeftSize(transformer.modify(getTopLeftSize()))
                .setTopRightSize(transformer.modify(getTopRightSize()))
                .setBottomLeftSize(transformer.modify(getBottomLeftSize()))
                .setBottomRightSize(transformer.modify(getBottomRightSize()))
                .build();
    }

    /**
     * Copies references out of the builder, so later builder calls do not affect a model already
     * built.
     */
    private ShapeModel (ShapeModelBuilder builder) {
        this.topLeftCorner = builder.topLeftCorner;
        this.topRightCorner = builder.topRightCorner;
        this.bottomRightCorner = builder.bottomRightCorner;
        this.bottomLeftCorner = builder.bottomLeftCorner;
        this.topLeftSize = builder.topLeftSize;
        this.topRightSize = builder.topRightSize;
        this.bottomRightSize = builder.bottomRightSize;
        this.bottomLeftSize = builder.bottomLeftSize;
        this.topLeftEdge = builder.topLeftEdge;
        this.topRightEdge = builder.topRightEdge;
        this.bottomRightEdge = builder.bottomRightEdge;
        this.bottomLeftEdge = builder.bottomLeftEdge;
    }

    /**
     * Default treatments and zero absolute sizes, the same starting values as a fresh builder.
     */
    public ShapeModel () {
        this.topLeftCorner = ShapeFactory.createDefaultCornerTreatment();
        this.topRightCorner = ShapeFactory.createDefaultCornerTreatment();
        this.bottomRightCorner = ShapeFactory.createDefaultCornerTreatment();
        this.bottomLeftCorner = ShapeFactory.createDefaultCornerTreatment();
        this.topLeftSize = new AbsoluteCornerSize(0.0F);
        this.topRightSize = new AbsoluteCornerSize(0.0F);
        this.bottomRightSize = new AbsoluteCornerSize(0.0F);
        this.bottomLeftSize = new AbsoluteCornerSize(0.0F);
        this.topLeftEdge = ShapeFactory.createDefaultEdgeTreatment();
        this.topRightEdge = ShapeFactory.createDefaultEdgeTreatment();
        this.bottomRightEdge = ShapeFactory.createDefaultEdgeTreatment();
        this.bottomLeftEdge = ShapeFactory.createDefaultEdgeTreatment();
    }

    public interface CornerSizeModifier {
        CornerSize modify(CornerSize cornerSize);
    }

    /**
     * Fields start at the same defaults as the public ShapeModel constructor, so build() on a
     * fresh builder gives a model with equal starting values.
     */
    public static final class ShapeModelBuilder {
        private CornerTreatment topLeftCorner = ShapeFactory.createDefaultCornerTreatment();
        private CornerTreatment topRightCorner = ShapeFactory.createDefaultCornerTreatment();
        private CornerTreatment bottomRightCorner = ShapeFactory.createDefaultCornerTreatment();
        private CornerTreatment bottomLeftCorner = ShapeFactory.createDefaultCornerTreatment();
        private CornerSize topLeftSize = new AbsoluteCornerSize(0.0F);
        private CornerSize topRightSize = new AbsoluteCornerSize(0.0F);
        private CornerSize bottomRightSize = new AbsoluteCornerSize(0.0F);
        private CornerSize bottomLeftSize = new AbsoluteCornerSize(0.0F);
        private EdgeTreatment topLeftEdge = ShapeFactory.createDefaultEdgeTreatment();
        private EdgeTreatment topRightEdge = ShapeFactory.createDefaultEdgeTreatment();
        private EdgeTreatment bottomRightEdge = ShapeFactory.createDefaultEdgeTreatment();
        private EdgeTreatment bottomLeftEdge = ShapeFactory.createDefaultEdgeTreatment();

        public ShapeModelBuilder () {
        }

        // -1 when the treatment carries no radius of its own
        private static float cornerRadiusOf (CornerTreatment t) {
            // For example, a RoundedCornerTreatment with radius 12 yields 12, which the treatment
            // setters then apply as an absolute size.
            if (t instanceof RoundedCornerTreatment) return ((RoundedCornerTreatment) t).radius;
            if (t instanceof CutCornerTreatment) return ((CutCornerTreatment) t).radius;
            return -1F;
        }

        public ShapeModelBuilder setTopLeftCornerSize (float topLeftCornerSize) {
            return this.setTopLeftSize(new AbsoluteCornerSize(topLeftCornerSize));
        }

        public ShapeModelBuilder setTopLeftSize (CornerSize topLeftSize) {
            this.topLeftSize = topLeftSize;
            return this;
        }

        public ShapeModelBuilder setTopRightCorner (
                int cornerFamily, CornerSize cornerSize) {
            // The treatment is set first and the size last, so cornerSize always replaces any
            // radius taken from the treatment.
            return this.setTopRightTreatment(ShapeFactory.createCornerTreatment(cornerFamily)).setTopRightSize(cornerSize);
        }

        public ShapeModelBuilder setTopRightTreatment (
                CornerTreatment topRightCornerTreatment) {
            this.topRightCorner = topRightCornerTreatment;
            float tRadius = cornerRadiusOf(topRightCornerTreatment);
            // The -1 result leaves the existing top-right size in place.
            if (tRadius != -1.0F) {
                this.setTopRightCornerSize(tRadius);
            }
            return this;
        }

        public ShapeModelBuilder setTopRightCornerSize (float topRightCornerSize) {
            return this.setTopRightSize(new AbsoluteCornerSize(topRightCornerSize));
        }

        public ShapeModelBuilder setTopRightSize (CornerSize topRightSize) {
            this.topRightSize = topRightSize;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a separate model from the values held at that
         * moment.
         */
        public ShapeModel build () {
            return new ShapeModel(this);
        }

        public ShapeModelBuilder setAllCornerSizes (float allCornerSize) {
            // Each corner gets its own AbsoluteCornerSize; treatments are left as they are.
            return this.setTopLeftCornerSize(allCornerSize)
                    .setTopRightCornerSize(allCornerSize)
                    .setBottomRightCornerSize(allCornerSize)
                    .setBottomLeftCornerSize(allCornerSize);
        }

        public ShapeModelBuilder setAllSizes (CornerSize allSize) {
            // One CornerSize instance is shared by all four corners.
            return this.setTopLeftSize(allSize)
                    .setTopRightSize(allSize)
                    .setBottomRightSize(allSize)
                    .setBottomLeftSize(allSize);
        }

        public ShapeModelBuilder setBottomRightCorner (
                int cornerFamily, CornerSize cornerSize) {
            // Same order as setTopRightCorner: the given size wins over any treatment radius.
            return this.setBottomRightTreatment(ShapeFactory.createCornerTreatment(cornerFamily)).setBottomRightSize(cornerSize);
        }

        public ShapeModelBuilder setBottomRightTreatment (
                CornerTreatment bottomRightCornerTreatment) {
            this.bottomRightCorner = bottomRightCornerTreatment;
            float bRadius = cornerRadiusOf(bottomRightCornerTreatment);
            // A treatment without a radius keeps the current bottom-right size.
            if (bRadius != -1.0F) {
                this.setBottomRightCornerSize(bRadius);
            }
            return this;
        }

        public ShapeModelBuilder setBottomRightCornerSize (float bottomRightCornerSize) {
            return this.setBottomRightSize(new AbsoluteCornerSize(bottomRightCornerSize));
        }

        public ShapeModelBuilder setBottomRightSize (CornerSize bottomRightSize) {
            this.bottomRightSize = bottomRightSize;
            return this;
        }

        public ShapeModelBuilder setBottomLeftCorner (
                int cornerFamily, CornerSize cornerSize) {
            // Treatment first, size last, so cornerSize is what the corner keeps.
            return this.setBottomLeftTreatment(ShapeFactory.createCornerTreatment(cornerFamily)).setBottomLeftSize(cornerSize);
        }

        public ShapeModelBuilder setBottomLeftTreatment (
                CornerTreatment bottomLeftCornerTreatment) {
            this.bottomLeftCorner = bottomLeftCornerTreatment;
            float bottomLeftCornerSize = cornerRadiusOf(bottomLeftCornerTreatment);
            // A treatment without a radius keeps the current bottom-left size.
            if (bottomLeftCornerSize != -1.0F) {
                this.setBottomLeftCornerSize(bottomLeftCornerSize);
            }
            return this;
        }

        public ShapeModelBuilder setBottomLeftCornerSize (float bottomLeftCornerSize) {
            return this.setBottomLeftSize(new AbsoluteCornerSize(bottomLeftCornerSize));
        }

        public ShapeModelBuilder setBottomLeftSize (CornerSize bottomLeftSize) {
            this.bottomLeftSize = bottomLeftSize;
            return this;
        }

        public ShapeModelBuilder setTopLeftCorner (int cornerFamily, CornerSize cornerSize) {
            // Treatment first, size last, so cornerSize is what the corner keeps.
            return this.setTopLeftTreatment(ShapeFactory.createCornerTreatment(cornerFamily)).setTopLeftSize(cornerSize);
        }

        public ShapeModelBuilder setTopLeftTreatment (
                CornerTreatment topLeftCornerTreatment) {
            this.topLeftCorner = topLeftCornerTreatment;
            float topLeftCornerSize = cornerRadiusOf(topLeftCornerTreatment);
            // A treatment without a radius keeps the current top-left size.
            if (topLeftCornerSize != -1.0F) {
                this.setTopLeftCornerSize(topLeftCornerSize);
            }
            return this;
        }

        /**
         * Copies references rather than the objects themselves; toBuilder relies on this to start
         * from a model's values.
         */
        public ShapeModelBuilder(ShapeModel source) {
            this.topLeftCorner = source.topLeftCorner;
            this.topRightCorner = source.topRightCorner;
            this.bottomRightCorner = source.bottomRightCorner;
            this.bottomLeftCorner = source.bottomLeftCorner;
            this.topLeftSize = source.topLeftSize;
            this.topRightSize = source.topRightSize;
            this.bottomRightSize = source.bottomRightSize;
            this.bottomLeftSize = source.bottomLeftSize;
            this.topLeftEdge = source.topLeftEdge;
            this.topRightEdge = source.topRightEdge;
            this.bottomRightEdge = source.bottomRightEdge;
            this.bottomLeftEdge = source.bottomLeftEdge;
        }
    }
}
