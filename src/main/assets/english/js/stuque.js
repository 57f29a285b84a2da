/* 学生端网页脚本：页面加载完后用 FastClick 去掉点击的延迟 */
$(function () {
    if (window.FastClick) {
        FastClick.attach(document.body);
    }
});
