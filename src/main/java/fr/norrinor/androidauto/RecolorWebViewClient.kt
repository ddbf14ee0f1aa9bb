/*
 * Recolours web pages in a WebView by injecting JavaScript after each page finishes loading, while
 * page starts are only logged. The script swaps two listed rgb colours for gold, or for black on
 * active or focused elements. It does this in the main document and in every iframe it can reach.
 * It then keeps recolouring through a MutationObserver, iframe load listeners and a timer that
 * repeats the pass 20 times at 500 ms, about ten seconds. Flags stored on each document and iframe
 * element keep a repeated injection from adding a second observer, style sheet, press handler or
 * load listener.
 */
package fr.norrinor.androidauto

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Holds no state of its own; everything the script sets up lives on the page's document and iframe
 * objects. Once the observer first fires, it adds two style sheets that force black backgrounds
 * and borders with white text on pressed or focused buttons and links. It also adds capture-phase
 * pointerdown, touchstart and mousedown listeners. These take the nearest button-like ancestor of
 * the touched element and repaint it and its descendants white on black whenever one of them shows
 * a listed colour in its text, background or borders.
 */
class RecolorWebViewClient : WebViewClient() {

    /**
     * Only logs the URL. A fresh navigation brings a document without the script's flags, so the
     * next onPageFinished sets up the observer, style sheets and listeners again instead of
     * reusing those of the previous page. Injecting here could meet a document with no body yet,
     * and recolorDocument returns at once when doc.body is missing.
     */
    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {

        // Runs before the log call, so the base class receives the event unchanged; view, url and
        // favicon are passed through even when null.
        super.onPageStarted(
            view,
            url,
            favicon
        )

        // Debug log only, with a fixed tag; a null url is written as the text null by the string
        // template, so this line never throws on it.
        Log.d(
            "WISEBAND_NAV",
            "PAGE STARTED : $url"
        )
    }

    /**
     * Every call injects the whole script again. On a document already processed, the flags block
     * a second observer or listener set, but replaceColors and processIframes run once more and a
     * new timer starts its own 20 ticks, so two calls on one page give two overlapping timers. The
     * observer watches child-list changes under body and only the class attribute. Because of
     * that, the inline style writes of replaceColors and the style elements appended to head do
     * not trigger it again. The timer always restarts from the top-level document, which picks up
     * iframes added while the page is still loading.
     */
    override fun onPageFinished(
        view: WebView?,
        url: String?
    ) {

        // Base handling runs before injection; if view is null, the safe call below skips
        // injection and the page keeps its own colours.
        super.onPageFinished(
            view,
            url
        )

        // replaceColors compares computed colour strings exactly with the two rgb entries. For
        // example, an element whose computed text colour is rgb(5, 162, 193) gets #B07D12 with
        // important priority, or #000000 if it matches :active, :focus, .active, .ui-btn-active or
        // aria-expanded true; a selector the engine rejects is caught and counts as inactive.
        // Background and the four border sides work the same way, and an rgba form never matches.
        // Box shadows containing the first colour's components are removed. Iframes whose document
        // access throws are skipped, and reachable ones recurse with their own flags.
        view?.evaluateJavascript(
            """
    (function() {

        var colorsToReplace = [
            'rgb(80, 69, 191)',   // #5045BF violet
            'rgb(5, 162, 193)'    // #05A2C1 cyan
        ];

        var gold = '#B07D12';


        function recolorDocument(doc) {

            if (!doc || !doc.body) {
                return;
            }


            function replaceColors() {

                var elements = Array.from(
                    doc.querySelectorAll('*')
                );

               elements.forEach(function(e) {

    var s = getComputedStyle(e);

    var isActive = false;

    try {
        isActive =
            e.matches(':active, :focus, .active, .ui-btn-active, [aria-expanded="true"]');
    } catch (err) {
        isActive = false;
    }

    var targetColor = isActive
        ? '#000000'
        : gold;


    /* Texte */

    if (colorsToReplace.indexOf(s.color) !== -1) {
        e.style.setProperty(
            'color',
            targetColor,
            'important'
        );
    }


    /* Fond */

    if (colorsToReplace.indexOf(s.backgroundColor) !== -1) {
        e.style.setProperty(
            'background-color',
            targetColor,
            'important'
        );
    }


    /* Bordures */

    if (colorsToReplace.indexOf(s.borderTopColor) !== -1) {
        e.style.setProperty(
            'border-top-color',
            targetColor,
            'important'
        );
    }

    if (colorsToReplace.indexOf(s.borderRightColor) !== -1) {
        e.style.setProperty(
            'border-right-color',
            targetColor,
            'important'
        );
    }

    if (colorsToReplace.indexOf(s.borderBottomColor) !== -1) {
        e.style.setProperty(
            'border-bottom-color',
            targetColor,
            'important'
        );
    }

    if (colorsToReplace.indexOf(s.borderLeftColor) !== -1) {
        e.style.setProperty(
            'border-left-color',
            targetColor,
            'important'
        );
    }


    /* Ombres / contours éventuels */

    if (s.boxShadow && s.boxShadow.indexOf('80, 69, 191') !== -1) {
        e.style.setProperty(
            'box-shadow',
            'none',
            'important'
        );
    }

    if (s.outlineColor === 'rgb(80, 69, 191)') {
        e.style.setProperty(
            'outline-color',
            '#000000',
            'important'
        );
    }

});
            }


            /* Application immédiate */

            replaceColors();


            /*
             * Surveille les nouveaux éléments créés
             * par Wiseband.
             */

            if (!doc.__rudaObserver) {

                var observer = new MutationObserver(function() {

                    replaceColors();

                    processIframes();
                                /*
                                 * Neutralise immédiatement le violet Wiseband
                                 * lors d'un clic / appui.
                                 */
                                if (!doc.__rudaInteractionStyle && doc.head) {

                                    var interactionStyle = doc.createElement('style');

                                    interactionStyle.textContent = `
                                        button:active,
                                        button:focus,
                                        a:active,
                                        a:focus,
                                        [role="button"]:active,
                                        [role="button"]:focus,
                                        .ui-btn:active,
                                        .ui-btn:focus,
                                        .ui-btn.ui-btn-active,
                                        .ui-link:active,
                                        .ui-link:focus,
                                        .nav-header.active,
                                        .nav-header:active,
                                        .nav-header:focus,
                                        .hulink:active,
                                        .hulink:focus,
                                        .lienPanier:active,
                                        .lienPanier:focus {
                                            background-color: #000000 !important;
                                            background-image: none !important;
                                            border-color: #000000 !important;
                                            color: #FFFFFF !important;
                                            box-shadow: none !important;
                                            text-shadow: none !important;
                                        }

                                        button:active::before,
                                        button:active::after,
                                        a:active::before,
                                        a:active::after,
                                        .ui-btn:active::before,
                                        .ui-btn:active::after {
                                            background-color: #000000 !important;
                                            border-color: #000000 !important;
                                        }
                                    `;

                                    doc.head.appendChild(interactionStyle);
                                    doc.__rudaInteractionStyle = true;
                                }


                                /*
                                 * Passage en noir dès le début de l'appui,
                                 * avant l'affichage de l'état violet Wiseband.
                                 */
                                if (!doc.__rudaInteractionHandler) {

                                    var makeBlackOnPress = function(event) {

                                        var element = event.target;

                                        if (!element || !element.closest) {
                                            return;
                                        }

                                        var target = element.closest(
                                            'button, a, [role="button"], .ui-btn, .ui-link, .nav-header, .hulink, .lienPanier, .ui-icon'
                                        );

                                        if (!target) {
                                            return;
                                        }

                                        var nodes = [target];

                                        target.querySelectorAll('*').forEach(function(child) {
                                            nodes.push(child);
                                        });

                                        nodes.forEach(function(node) {

                                            var s = getComputedStyle(node);

                                            if (
                                                colorsToReplace.indexOf(s.color) !== -1 ||
                                                colorsToReplace.indexOf(s.backgroundColor) !== -1 ||
                                                colorsToReplace.indexOf(s.borderTopColor) !== -1 ||
                                                colorsToReplace.indexOf(s.borderRightColor) !== -1 ||
                                                colorsToReplace.indexOf(s.borderBottomColor) !== -1 ||
                                                colorsToReplace.indexOf(s.borderLeftColor) !== -1
                                            ) {
                                                node.style.setProperty(
                                                    'color',
                                                    '#FFFFFF',
                                                    'important'
                                                );

                                                node.style.setProperty(
                                                    'background-color',
                                                    '#000000',
                                                    'important'
                                                );

                                                node.style.setProperty(
                                                    'border-color',
                                                    '#000000',
                                                    'important'
                                                );
                                            }
                                        });
                                    };

                                    doc.addEventListener(
                                        'pointerdown',
                                        makeBlackOnPress,
                                        true
                                    );

                                    doc.addEventListener(
                                        'touchstart',
                                        makeBlackOnPress,
                                        true
                                    );

                                    doc.addEventListener(
                                        'mousedown',
                                        makeBlackOnPress,
                                        true
                                    );

                                    doc.__rudaInteractionHandler = true;
                                }
            /*
             * États actifs / clics :
             * remplacement du violet Wiseband par du noir.
             */
            if (!doc.__rudaActiveBlackStyle && doc.head) {

                var style = doc.createElement('style');

                style.textContent = `
                    button:active,
                    button:focus,
                    .ui-btn:active,
                    .ui-btn:focus,
                    .ui-btn.ui-btn-active,
                    .nav-header.active,
                    .nav-header:active,
                    .nav-header:focus,
                    .hulink:active,
                    .hulink:focus,
                    .lienPanier:active,
                    .lienPanier:focus {
                        background-color: #000000 !important;
                        border-color: #000000 !important;
                        color: #FFFFFF !important;
                    }

                    .fa-solid.fa-cart-plus:active,
                    .ui-icon:active {
                        color: #000000 !important;
                    }
                `;

                doc.head.appendChild(style);
                doc.__rudaActiveBlackStyle = true;
            }
                });


                observer.observe(
                    doc.body,
                    {
                        childList: true,
                        subtree: true,
                        attributes: true,
                        attributeFilter: [
                            'class'
                        ]
                    }
                );


                doc.__rudaObserver = observer;
            }


            /*
             * Traite les iframe accessibles.
             */

            function processIframes() {

                var iframes = Array.from(
                    doc.querySelectorAll('iframe')
                );

                iframes.forEach(function(iframe) {

                    try {

                        var frameDoc =
                            iframe.contentDocument ||
                            iframe.contentWindow.document;

                        if (frameDoc) {

                            recolorDocument(frameDoc);

                        }

                    } catch (e) {

                        /*
                         * Iframe externe :
                         * le navigateur interdit son accès.
                         */

                    }


                    /*
                     * Le contenu de l'iframe peut arriver
                     * après la page.
                     */

                    if (iframe.__rudaLoadListener) {
                        return;
                    }

                    iframe.__rudaLoadListener = true;

                    iframe.addEventListener(
                        'load',
                        function() {

                            try {

                                var frameDoc =
                                    iframe.contentDocument ||
                                    iframe.contentWindow.document;

                                if (frameDoc) {
                                    recolorDocument(frameDoc);
                                }

                            } catch (e) {
                                // Iframe externe
                            }

                        }
                    );

                });
            }


            processIframes();
            
        }


        /*
         * Document principal
         */

        recolorDocument(document);


        /*
         * Nouvelle recherche périodique des iframe
         * pendant le chargement du parcours panier.
         */

        var attempts = 0;

        var timer = setInterval(function() {

            recolorDocument(document);

            attempts++;

            if (attempts >= 20) {
                clearInterval(timer);
            }

        }, 500);


        console.log(
            'WISEBAND_RECOLOR: violet + cyan -> doré'
        );

    })()
    """.trimIndent()
        ) { r -> Log.d("WISEBAND_RECOLOR", r) }
    }

}
