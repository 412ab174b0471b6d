/*
 * Exposes, only under the Spring "dev" profile, a multipart POST endpoint that passes the uploaded
 * file to AssinaturaDigitalExternaControlador for signature verification and returns the resulting
 * DadosAssinaturaSistemaExternoDTO. The injected controller does all the work, and this class only
 * adapts its Optional result into an HTTP 200 response.
 */
package br.com.seltebex.tramitacaoprocesso.devtools.rest;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaDigitalExternaControlador;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.DadosAssinaturaSistemaExternoDTO;

import java.io.IOException;

import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Profile("dev")
@RestController
@RequestMapping("/dev/tools/assinatura")
public class AssinaturaDigitalDevRestController {

    private final AssinaturaDigitalExternaControlador assinaturaDigitalControlador;

    @PostMapping(value = "/verificar", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @AcessoPublico
    public ResponseEntity<DadosAssinaturaSistemaExternoDTO> verificarAssinaturasDocumento(@RequestPart MultipartFile arquivo) throws IOException {
        // An empty Optional is not treated as an error: the client still gets 200 with the DTO
        // built by naoAssinado(), so callers must inspect the body rather than the status.
        return ResponseEntity.ok(assinaturaDigitalControlador.verificarAssinaturas(arquivo)
                                                             .orElse(DadosAssinaturaSistemaExternoDTO.naoAssinado()));
    }

    public AssinaturaDigitalDevRestController(AssinaturaDigitalExternaControlador assinaturaDigitalControlador) {
        this.assinaturaDigitalControlador = assinaturaDigitalControlador;
    }
}
