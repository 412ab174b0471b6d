/*
 * Builds a GET query for the local listing from paging, ordering, filter, client and local ids. It
 * calls the cadastroBackend service on localhost through ChamadorEndPointViaWs and maps the JSON
 * reply to a LocalFormularioListagem, falling back to an empty listing.
 */
package br.com.seltebex.tramitacaoprocesso.controller.cadastros;

import br.com.seltebex.tramitacaoprocesso.controller.ChamadorEndPointViaWs;
import br.com.seltebex.tramitacaoprocesso.controller.TratadorJson;
import br.com.seltebex.tramitacaoprocesso.controller.local.LocalFormularioListagem;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CadastrosControlador {
    public LocalFormularioListagem listarLocais(Integer numeroPaginaAtual, Integer take, String orderBy, String filter,
            Integer idClienteNoSca, List<Integer> idsLocalExercicio) {

        final String url = "http://localhost:7009/cadastroBackend";
        // numeroPaginaAtual, take and idClienteNoSca must be non-null because toString() is called
        // on them. orderBy is appended as given and filter is URL-encoded; a null one becomes the
        // text "null".
        String endPoint = "local?numeroPaginaAtual=" + numeroPaginaAtual.toString() + "&take=" + take.toString()
                + "&orderBy=" + orderBy + "&filter="
                + URLEncoder.encode(String.valueOf(filter), StandardCharsets.UTF_8).replace("+", "%20")
                + "&idClienteNoSca=" + idClienteNoSca.toString();

        // Each id becomes its own repeated parameter, so [3, 8] adds
        // &idsLocalExercicio=3&idsLocalExercicio=8. An empty list adds nothing, and a null list
        // throws.
        for (Integer id : idsLocalExercicio) {
            endPoint += "&idsLocalExercicio=" + id;
        }
        // Only orderBy can still hold raw spaces here, because filter is already encoded and the
        // rest are numbers.
        endPoint = endPoint.replace(" ", "%20");

        // This empty result, with total 0, is what gets returned when the reply is null or blank.
        LocalFormularioListagem formulario = new LocalFormularioListagem();
        formulario.setData(new ArrayList<>());
        formulario.setTotalCount(0);

        String json = new ChamadorEndPointViaWs().chamarWsViaGet(url, endPoint, null);
        if (json != null && !json.isBlank()) {
            formulario = TratadorJson.tratarJson(json, LocalFormularioListagem.class);
        }

        return formulario;
    }
}
