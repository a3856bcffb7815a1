/*
 * Configuration tree for one industry. IndustryConfig names the industry and where enterprises
 * record it, and IndustryMenus form a menu tree through children. Each menu pairs display settings
 * with a module that points to a data table by code. Every nested type extends BaseBean, so the
 * whole tree is Serializable, and every field is null until set.
 */
package com.zenrira.collectinfo.model;

import java.util.List;

/**
 * 行业配置: 行业信息和行业下的功能菜单
 */
public class EnterpriseConfig extends BaseBean {
    /** 行业信息 */
    private IndustryConfig industryConfig;
    /** 行业菜单 */
    private List<IndustryMenus> industryMenus;

    public IndustryConfig getIndustryConfig() {
        return industryConfig;
    }

    public void setIndustryConfig(IndustryConfig industryConfig) {
        this.industryConfig = industryConfig;
    }

    /**
     * Top-level menus; null when absent.
     */
    public List<IndustryMenus> getIndustryMenus() {
        return industryMenus;
    }

    public void setIndustryMenus(List<IndustryMenus> industryMenus) {
        this.industryMenus = industryMenus;
    }

    /**
     * 行业信息
     */
    public static class IndustryConfig extends BaseBean {
        /** 行业名称 */
        private String industryName;
        /** 行业编码 */
        private String industryCode;
        /** 企业表中表示行业的字段 */
        private String industryField;
        /** 企业数据表编码 */
        private String relatedResCode;
        /** 行业图标 */
        private CommonMediaFile iconFile;

        public String getIndustryName() {
            return industryName;
        }

        public void setIndustryName(String industryName) {
            this.industryName = industryName;
        }

        public String getIndustryCode() {
            return industryCode;
        }

        public void setIndustryCode(String industryCode) {
            this.industryCode = industryCode;
        }

        /**
         * Together with relatedResCode it locates where an enterprise's industry is stored: the
         * table by code and the column by this name.
         */
        public String getIndustryField() {
            return industryField;
        }

        public void setIndustryField(String industryField) {
            this.industryField = industryField;
        }

        public String getRelatedResCode() {
            return relatedResCode;
        }

        public void setRelatedResCode(String relatedResCode) {
            this.relatedResCode = relatedResCode;
        }

        /**
         * Icon as a CommonMediaFile, which compares equal by id alone.
         */
        public CommonMediaFile getIconFile() {
            return iconFile;
        }

        public void setIconFile(CommonMediaFile iconFile) {
            this.iconFile = iconFile;
        }
    }

    /**
     * 行业菜单, 可有子菜单
     */
    public static class IndustryMenus extends BaseBean {
        /** 菜单显示配置 */
        private MenuConfig menuConfig;
        /** 菜单对应的模块 */
        private ModuleConfig moduleConfig;
        /** 子菜单 */
        private List<IndustryMenus> children;

        /**
         * Display settings may be null; check before reading the name, sort or icon.
         */
        public MenuConfig getMenuConfig() {
            return menuConfig;
        }

        public void setMenuConfig(MenuConfig menuConfig) {
            this.menuConfig = menuConfig;
        }

        public ModuleConfig getModuleConfig() {
            return moduleConfig;
        }

        public void setModuleConfig(ModuleConfig moduleConfig) {
            this.moduleConfig = moduleConfig;
        }

        /**
         * Children are IndustryMenus again, so the tree can nest to any depth; code that walks it
         * must allow for null lists.
         */
        public List<IndustryMenus> getChildren() {
            return children;
        }

        public void setChildren(List<IndustryMenus> children) {
            this.children = children;
        }
    }

    /**
     * 菜单显示配置
     */
    public static class MenuConfig extends BaseBean {
        /** 菜单名称 */
        private String menuName;
        /** 排序 */
        private Integer sort;
        /** 菜单图标 */
        private CommonMediaFile fileEntity;

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        /**
         * A boxed Integer that can be null; unboxing it in a comparator throws
         * NullPointerException, so check it before sorting.
         */
        public Integer getSort() {
            return sort;
        }

        public void setSort(Integer sort) {
            this.sort = sort;
        }

        /**
         * Menu icon, a CommonMediaFile with filePath and url.
         */
        public CommonMediaFile getFileEntity() {
            return fileEntity;
        }

        public void setFileEntity(CommonMediaFile fileEntity) {
            this.fileEntity = fileEntity;
        }
    }

    /**
     * 菜单对应的模块
     */
    public static class ModuleConfig extends BaseBean {
        /** 模块的数据表编码 */
        private String relatedResCode;

        /**
         * The same kind of table code that CommonRequest.resCode carries.
         */
        public String getRelatedResCode() {
            return relatedResCode;
        }

        public void setRelatedResCode(String relatedResCode) {
            this.relatedResCode = relatedResCode;
        }
    }
}
