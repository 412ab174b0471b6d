/*
 * Carries one process requester between the screen and ProcessoRequerenteModel in both directions.
 * The constructor copies the model field by field and reduces the city to its IBGE code. The
 * populate method writes the form back onto a model the caller supplies, turns blank text into
 * null and fills defaults for the secrecy and principal flags. The two directions are not
 * symmetric: some text fields are trimmed on the way back while others are copied as typed, and
 * the person type can be recomputed from the document length.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RequerenteVO {

    /**
     * Boxed Boolean, so the form may omit it; populating treats null as false.
     */
    private Boolean sigilo;
    private TipoPessoa tipoPessoa;
    private String cpfCnpj;
    private String nome;
    private String nomeFantasia;
    private String cep;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private EstadoBrasil uf;
    /**
     * Only the IBGE code of the city is kept here; the full CidadeIbgeModel is rebuilt from it
     * when populating.
     */
    private Integer cidade;
    private String rg;
    private Timestamp dataNascimento;
    private String telefone;
    private String celular;
    private String email;
    private String site;
    private String inscricaoEstadual;
    private String inscricaoMunicipal;
    private Integer horasSolicitadas;

    private SimNao principal;

    /**
     * Reads every field straight from the model with no normalisation; a null city leaves cidade
     * null rather than failing.
     */
    public RequerenteVO(ProcessoRequerenteModel requerente) {
        this.sigilo = requerente.getSigilo();
        this.tipoPessoa = requerente.getTipoPessoa();
        this.cpfCnpj = requerente.getCpfCnpj();
        this.nome = requerente.getNome();
        this.nomeFantasia = requerente.getNomeFantasia();
        this.cep = requerente.getCep();
        this.endereco = requerente.getEndereco();
        this.numero = requerente.getNumero();
        this.complemento = requerente.getComplemento();
        this.bairro = requerente.getBairro();
        this.uf = requerente.getUf();
        if (requerente.getCidade() != null) {
            this.cidade = requerente.getCidade().getCodigoIbge();
        }
        this.rg = requerente.getRg();
        this.dataNascimento = requerente.getDataNascimento();
        this.telefone = requerente.getTelefone();
        this.celular = requerente.getCelular();
        this.email = requerente.getEmail();
        this.site = requerente.getSite();
        this.inscricaoEstadual = requerente.getInscricaoEstadual();
        this.inscricaoMunicipal = requerente.getInscricaoMunicipal();
        this.horasSolicitadas = requerente.getHorasSolicitadas();
        this.principal = requerente.getPrincipal();
    }

    /**
     * Mutates and returns the same model instance it receives, so the caller's object is updated
     * in place. Every field this class carries is overwritten, while other model fields keep their
     * earlier values.
     */
    public ProcessoRequerenteModel popularProcessoRequerenteModelAtravesDoFormulario(ProcessoRequerenteModel requerente) {
        // A null secrecy flag is stored as false rather than null.
        requerente.setSigilo(this.sigilo != null ? this.sigilo : false);
        requerente.setTipoPessoa(this.tipoPessoa);

        // Trims cpfCnpj only when it is not blank. The person type is then derived from the length
        // of the trimmed value and overrides the tipoPessoa set just above.
        if (this.cpfCnpj != null && !this.cpfCnpj.isBlank()) {
            requerente.setCpfCnpj(this.cpfCnpj.trim());
        }
        // Length 11 gives FISICA and length 14 gives JURIDICA. Any other length, or null, clears
        // cpfCnpj but keeps the form's tipoPessoa. Surrounding spaces do not count toward the
        // length, and a blank value clears cpfCnpj.
        if (this.cpfCnpj != null && this.cpfCnpj.trim().length() == TipoPessoa.TAMANHO_DOC_PF) {
            requerente.setTipoPessoa(TipoPessoa.FISICA);
        } else if (this.cpfCnpj != null && this.cpfCnpj.trim().length() == TipoPessoa.TAMANHO_DOC_PJ) {
            requerente.setTipoPessoa(TipoPessoa.JURIDICA);
        } else {
            requerente.setCpfCnpj(null);
        }

        // From here through bairro, each text field is trimmed when it has content and set to null
        // when it is null or blank, so "  Centro " is stored as "Centro" and "   " is stored as
        // null.
        if (this.nome != null && !this.nome.isBlank()) {
            requerente.setNome(this.nome.trim());
        } else {
            requerente.setNome(null);
        }
        if (this.nomeFantasia != null && !this.nomeFantasia.isBlank()) {
            requerente.setNomeFantasia(this.nomeFantasia.trim());
        } else {
            requerente.setNomeFantasia(null);
        }
        if (this.cep != null && !this.cep.isBlank()) {
            requerente.setCep(this.cep.trim());
        } else {
            requerente.setCep(null);
        }
        if (this.endereco != null && !this.endereco.isBlank()) {
            requerente.setEndereco(this.endereco.trim());
        } else {
            requerente.setEndereco(null);
        }
        if (this.numero != null && !this.numero.isBlank()) {
            requerente.setNumero(this.numero.trim());
        } else {
            requerente.setNumero(null);
        }
        if (this.complemento != null && !this.complemento.isBlank()) {
            requerente.setComplemento(this.complemento.trim());
        } else {
            requerente.setComplemento(null);
        }
        if (this.bairro != null && !this.bairro.isBlank()) {
            requerente.setBairro(this.bairro.trim());
        } else {
            requerente.setBairro(null);
        }
        // uf is copied as is, null included.
        requerente.setUf(this.uf);
        // Builds a fresh CidadeIbgeModel that holds only the IBGE code; the other city attributes
        // stay unset on it.
        if (this.cidade != null) {
            final CidadeIbgeModel cidade = new CidadeIbgeModel();
            cidade.setCodigoIbge(this.cidade);
            requerente.setCidade(cidade);
        } else {
            requerente.setCidade(null);
        }
        // From rg through inscricaoMunicipal, blank values become null but non-blank values are
        // stored untrimmed, so " 1234 " keeps its spaces.
        if (this.rg != null && !this.rg.isBlank()) {
            requerente.setRg(this.rg);
        } else {
            requerente.setRg(null);
        }
        // The date is copied unchanged, null included; horasSolicitadas below is handled the same
        // way.
        if (this.dataNascimento != null) {
            requerente.setDataNascimento(this.dataNascimento);
        } else {
            requerente.setDataNascimento(null);
        }
        if (this.telefone != null && !this.telefone.isBlank()) {
            requerente.setTelefone(this.telefone);
        } else {
            requerente.setTelefone(null);
        }
        if (this.celular != null && !this.celular.isBlank()) {
            requerente.setCelular(this.celular);
        } else {
            requerente.setCelular(null);
        }
        if (this.email != null && !this.email.isBlank()) {
            requerente.setEmail(this.email);
        } else {
            requerente.setEmail(null);
        }
        if (this.site != null && !this.site.isBlank()) {
            requerente.setSite(this.site);
        } else {
            requerente.setSite(null);
        }
        if (this.inscricaoEstadual != null && !this.inscricaoEstadual.isBlank()) {
            requerente.setInscricaoEstadual(this.inscricaoEstadual);
        } else {
            requerente.setInscricaoEstadual(null);
        }
        if (this.inscricaoMunicipal != null && !this.inscricaoMunicipal.isBlank()) {
            requerente.setInscricaoMunicipal(this.inscricaoMunicipal);
        } else {
            requerente.setInscricaoMunicipal(null);
        }
        if (this.horasSolicitadas != null) {
            requerente.setHorasSolicitadas(this.horasSolicitadas);
        } else {
            requerente.setHorasSolicitadas(null);
        }

        // An absent principal flag defaults to SimNao.N, so a requester is principal only when the
        // form says so explicitly.
        if (this.principal != null) {
            requerente.setPrincipal(this.principal);
        } else {
            requerente.setPrincipal(SimNao.N);
        }

        return requerente;
    }

}
