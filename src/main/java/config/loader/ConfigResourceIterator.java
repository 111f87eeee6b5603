package config.loader;

import java.util.Iterator;
import java.util.List;

/**
 * Iterator over the configuration resources named during discovery.
 *
 * <p>Each call to {@link #next()} opens the next named resource through the
 * class loader and reads it.
 */
class ConfigResourceIterator implements Iterator {
    private final Iterator<String> iterator;
    final List list;
    final ClassLoader loader;
    final BrazilConfig owner;

    /**
     * Iterates over the configuration resources named in {@code list}.
     *
     * @param c
     *            the owning config instance
     * @param list
     *            the resource names to iterate
     * @param loader
     *            the class loader used to open each resource
     */
    ConfigResourceIterator(BrazilConfig c, List list, ClassLoader loader) {
        this.list = list;
        this.loader = loader;
        this.owner = c;
        iterator = this.list.iterator();
    }

    /**
     * Returns {@code true} when more resources remain.
     *
     * @return {@code true} when more resources remain
     */
    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    /**
     * Reads the next configuration resource.
     *
     * @return the resource name paired with its content
     */
    public KeyValue nextResource() {
        String name = iterator.next();
        return new KeyValue(name,
                BrazilConfig.readAllBytes(loader.getResourceAsStream(name)));
    }

    /**
     * Returns the next resource entry.
     *
     * @return the next resource entry
     */
    @Override
    public Object next() {
        return nextResource();
    }
}
