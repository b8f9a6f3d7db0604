/*
 * Holds paging state for list requests as a start offset and a page size, plus the total record
 * and page counts. The page number is derived from start and limit rather than stored. getPage
 * computes it, setPage converts it back to a start offset, and hasNextPage compares it with
 * totalPage. Inner Where and Order classes describe filter and sort entries, kept in lists that
 * start empty.
 */
package com.sw.core.common;

import com.sw.core.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 分页
 * 
 */
public final class Pageable extends BaseEntity {

    private static final Integer DEFAULT_START = 0;
    private static final Integer DEFAULT_LIMIT = 10;
    private static final Integer DEFAULT_TOTAL = 0;
    private static final Integer DEFAULT_TOTAL_PAGE = 0;

    private Integer start = DEFAULT_START; // 记录开始位置
    private Integer limit = DEFAULT_LIMIT; // 分页大小
    private Integer total = DEFAULT_TOTAL; // 总记录数
    private Integer totalPage = DEFAULT_TOTAL_PAGE; // 总页数

    private List<Where> wheres = new ArrayList<Where>();
    private List<Order> orders = new ArrayList<Order>();

    public Pageable() {
    }

    public Pageable(Integer start, Integer limit) {
        // Out-of-range arguments are ignored: a negative start or a limit of 0 or less keeps the
        // default of 0 or 10.
        if (start >= 0) {
            this.start = start;
        }

        if (limit > 0) {
            this.limit = limit;
        }
    }

    /**
     * 是否有下一页
     */
    public Boolean hasNextPage() {
        // totalPage stays 0 until it is set, so a fresh instance reports no next page.
        return this.getPage() < this.getTotalPage();
    }

    /**
     * 当前读取的页数（从1开始）
     */
    public Integer getPage() {
        // Uses integer division: start 20 with limit 10 gives 30 / 10 = 3, and any start from 20
        // to 29 is page 3.
        return (start + limit) / limit;
    }

    /**
     * 设置page,实际数据处理为设置start
     */
    public void setPage(Integer page) {
        // Pages below 1 leave start unchanged; page 3 with limit 10 gives start 20.
        if (page > 0) {
            this.start = page * limit - limit;
        }
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing Pageable.
     */
    public class Where {

        private String whereName;
        private String whereValue;
        private Boolean whereLike;
        private Boolean whereOr;

        public String getWhereName() {
            return whereName;
        }

        public void setWhereName(String whereName) {
            this.whereName = whereName;
        }

        public String getWhereValue() {
            return whereValue;
        }

        public void setWhereValue(String whereValue) {
            this.whereValue = whereValue;
        }

        public Boolean getWhereLike() {
            return whereLike;
        }

        public void setWhereLike(Boolean whereLike) {
            this.whereLike = whereLike;
        }

        public Boolean getWhereOr() {
            return whereOr;
        }

        public void setWhereOr(Boolean whereOr) {
            this.whereOr = whereOr;
        }
    }

    public class Order {

        private String direction;
        private String property;

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }
    }
}
