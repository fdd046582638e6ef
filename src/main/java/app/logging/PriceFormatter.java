package app.logging;

public final class PriceFormatter {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public String format(String price) { return FileNameUtils.formatPrice(price); }
    }
}
