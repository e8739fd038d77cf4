// Stand-in for the IDX toolkit's package (no registry serves it): the AMD package "idx" that the
// web pages load from {idxprefix}/idx, with the OneUI theme stylesheet beside it.
define([], function() {
	return { themeCss: "themes/oneui/oneui.css" };
});
