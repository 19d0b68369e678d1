// Stand-in for the ORM library's query builder (LitePal 3.x org.litepal.FluentQuery): where-clause with ? values,
// order, limit; find() now, findAsync() through a worker thread.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.async.FindMultiExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class FluentQuery {
    private String[] conditions;
    private String orderBy;
    private String limit;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
        try (Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null, selection, args,
                null, null, orderBy, limit)) {
            return LitePal.read(modelClass, cursor);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // LitePal reports a failed query as a LitePalSupportException; this stub throws
            // IllegalStateException instead, or passes a RuntimeException on unchanged.
            throw new IllegalStateException(e);
        }
    }

    public <T> FindMultiExecutor<T> findAsync(final Class<T> modelClass) {
        return new FindMultiExecutor<>(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                return find(modelClass);
            }
        });
    }
}
