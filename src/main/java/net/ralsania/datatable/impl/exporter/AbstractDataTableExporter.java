/*
 * Base for exporters: it keeps the property list the exporter offers and the progress listeners
 * registered on it. Subclasses report each stage through fireEvent and stop when it answers
 * non-zero. They read caller-given property strings through getStringValue and getBooleanValue,
 * which fall back to the property's default.
 */
package net.ralsania.datatable.impl.exporter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.exporter.ExportProgressEvent;
import net.ralsania.datatable.exporter.IDataTableExporter;
import net.ralsania.datatable.io.Property;

import org.jspecify.annotations.Nullable;

public abstract class AbstractDataTableExporter implements IDataTableExporter {

    private final List<Property> properties;

    /**
     * Listeners only accumulate, so an exporter used again still asks every earlier one; the
     * test's aborting listener is added to an exporter whose logging listener stays in place.
     */
    private final List<ToIntFunction<ExportProgressEvent>> listeners = new ArrayList<>();

    protected AbstractDataTableExporter(List<Property> aProperties) {
        this.properties = aProperties;
    }

    @Override
    public List<Property> getProperties() {
        return properties;
    }

    @Override
    public void addProgressListener(ToIntFunction<ExportProgressEvent> aListener) {
        listeners.add(aListener);
    }

    /**
     * Asks the listeners in order; the first non-zero answer is returned and the rest aren't asked.
     */
    protected int fireEvent(IDataTable aTable, ExportProgressEvent.EventType aType, long aRowCount) {
        // One event object goes to every listener in turn.
        ExportProgressEvent event = new ExportProgressEvent(aTable, aType, aRowCount);
        for (ToIntFunction<ExportProgressEvent> listener : listeners) {
            int res = listener.applyAsInt(event);
            if (res != 0) {
                return res;
            }
        }
        return 0;
    }

    protected boolean getBooleanValue(Property aProperty, @Nullable String aValue) {
        // Boolean.parseBoolean gives true only for "true" in any case, so "yes", "1" or a null
        // default all count as false.
        return Boolean.parseBoolean(getStringValue(aProperty, aValue));
    }

    protected @Nullable String getStringValue(Property aProperty, @Nullable String aValue) {
        // A value the caller gives, even an empty string, wins over the default; only null falls
        // back.
        return aValue != null ? aValue : aProperty.defaultValue();
    }
}
