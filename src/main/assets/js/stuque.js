/*
 * Question pages: the calls the app makes into the page and the answers the page hands back to
 * the app through window.android.gestaltOrCompletion(json, code), json being
 * {"ansId": question id, "value": the text of that blank}.
 * In a topic's HTML a blank is <input class="blank" id="QUESTION_ID"> and the place an answer is
 * shown is <em class="answer" data-id="QUESTION_ID"></em>.
 */
function init(data) {
    var blanks = document.querySelectorAll("input.blank");
    for (var i = 0; i < blanks.length; i++) {
        blanks[i].addEventListener("change", function () {
            completionout(this.id);
        });
    }
}

/* Hands the text of blank id back to the app. */
function completionout(id) {
    var blank = document.getElementById(id);
    if (blank && window.android) {
        window.android.gestaltOrCompletion(JSON.stringify({ansId: id, value: blank.value}), 1);
    }
}

/* Puts a saved answer back into blank id. */
function assignmentInput(id, text) {
    var blank = document.getElementById(id);
    if (blank) {
        blank.value = text;
    }
}

/* Shows the chosen answer of question id in the topic text. */
function assignmentEm(id, text) {
    var places = document.querySelectorAll('em.answer[data-id="' + id + '"]');
    for (var i = 0; i < places.length; i++) {
        places[i].textContent = text;
    }
}

/* Marks the blank the next choice goes to (completing a dialogue). */
function gestaltIn(id) {
    mark(document.querySelectorAll('em.answer[data-id="' + id + '"], input.blank#' + id));
}

/* Marks the sub-question now on screen. */
function updateTopicState(id) {
    mark(document.querySelectorAll('[data-id="' + id + '"]'));
}

function mark(elements) {
    var old = document.querySelectorAll(".current");
    for (var i = 0; i < old.length; i++) {
        old[i].classList.remove("current");
    }
    for (var j = 0; j < elements.length; j++) {
        elements[j].classList.add("current");
    }
}
